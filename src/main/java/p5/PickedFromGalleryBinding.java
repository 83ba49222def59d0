/*
 * Looks up the toolbar, the picked image preview and the control that reads the value from the
 * picked gallery screen's root view, one field each.
 */
package p5;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toolbar;

import com.valnorio.qr.scanner.reader.free.R;

public final class PickedFromGalleryBinding {

    public final Toolbar toolbar;
    public final ImageView imageViewPicked;
    public final View textViewGetValue;

    public PickedFromGalleryBinding(View root) {
        toolbar = root.findViewById(R.id.toolbar);
        imageViewPicked = root.findViewById(R.id.image_view_picked);
        textViewGetValue = root.findViewById(R.id.text_view_get_value);
    }
}
