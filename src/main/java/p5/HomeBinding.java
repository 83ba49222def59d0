/*
 * Looks up, once, each view the home screen works with from an inflated root and keeps it in a
 * final field. findViewById returns null for an id the layout lacks, so a missing view only shows
 * up when its field is used.
 */
package p5;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.valnorio.qr.scanner.reader.free.R;

import m2.AdView;

public final class HomeBinding {

    public final Toolbar toolbar;
    public final AdView adView;
    /**
     * The three tab containers; each one holds a normal icon, a selected icon and a label, in that
     * child order.
     */
    public final View constraintLayoutGenerateContainer, constraintLayoutScanContainer, constraintLayoutHistoryContainer;
    /**
     * Each tab has two icons; the selected one is shown only on the chosen tab and hidden on the
     * others.
     */
    public final ImageView imageViewGenerate, imageViewGenerateSelected, imageViewScan, imageViewScanSelected,
        imageViewHistory, imageViewHistorySelected;
    /**
     * The labels also serve as the action bar title of the chosen tab.
     */
    public final TextView textViewGenerate, textViewScan, textViewHistory;

    public HomeBinding(View root) {
        toolbar = root.findViewById(R.id.toolbar);
        adView = root.findViewById(R.id.ad_view);
        constraintLayoutGenerateContainer = root.findViewById(R.id.constraint_layout_generate_container);
        constraintLayoutScanContainer = root.findViewById(R.id.constraint_layout_scan_container);
        constraintLayoutHistoryContainer = root.findViewById(R.id.constraint_layout_history_container);
        imageViewGenerate = root.findViewById(R.id.image_view_generate);
        imageViewGenerateSelected = root.findViewById(R.id.image_view_generate_selected);
        imageViewScan = root.findViewById(R.id.image_view_scan);
        imageViewScanSelected = root.findViewById(R.id.image_view_scan_selected);
        imageViewHistory = root.findViewById(R.id.image_view_history);
        imageViewHistorySelected = root.findViewById(R.id.image_view_history_selected);
        textViewGenerate = root.findViewById(R.id.text_view_generate);
        textViewScan = root.findViewById(R.id.text_view_scan);
        textViewHistory = root.findViewById(R.id.text_view_history);
    }
}
