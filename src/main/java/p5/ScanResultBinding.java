/*
 * Looks up the views of the scan result screen once from its root and holds them in final fields.
 * These cover the code image, the content, type and creation time texts, the open-in-browser link,
 * the share control and the ad banner.
 */
package p5;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.valnorio.qr.scanner.reader.free.R;

import m2.AdView;

public final class ScanResultBinding {

    public final Toolbar toolbar;
    /**
     * Its visibility follows network connectivity on this screen as on the home screen.
     */
    public final AdView adView;
    public final ImageView imageViewCode;
    public final TextView textViewContent, textViewCodeType, textViewCreatedTime, textViewOpenInBrowser;
    public final View imageViewShare;

    public ScanResultBinding(View root) {
        toolbar = root.findViewById(R.id.toolbar);
        adView = root.findViewById(R.id.ad_view);
        imageViewCode = root.findViewById(R.id.image_view_code);
        textViewContent = root.findViewById(R.id.text_view_content);
        textViewCodeType = root.findViewById(R.id.text_view_code_type);
        textViewCreatedTime = root.findViewById(R.id.text_view_created_time);
        textViewOpenInBrowser = root.findViewById(R.id.text_view_open_in_browser);
        imageViewShare = root.findViewById(R.id.image_view_share);
    }
}
