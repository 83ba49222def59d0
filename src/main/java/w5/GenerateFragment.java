/*
 * On a button press, encodes the typed text as a QR code and shows it in the image view as a
 * black-and-white bitmap. Empty text and encoding failures each end in a toast and leave the
 * previous image as it was.
 */
package w5;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.valnorio.qr.scanner.reader.free.R;

/** Makes the QR code of a typed text. */
public class GenerateFragment extends Fragment {

    /**
     * Width and height in pixels of both the requested matrix and the bitmap, so that each matrix
     * cell maps to one pixel.
     */
    private static final int SIZE = 512;

    public static GenerateFragment newInstance() {
        return new GenerateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_generate, container, false);
        EditText editText = view.findViewById(R.id.edit_text_content);
        ImageView imageView = view.findViewById(R.id.image_view_generated);
        view.findViewById(R.id.button_generate).setOnClickListener(button -> {
            String text = editText.getText().toString();
            if (text.isEmpty()) {
                Toast.makeText(getContext(), R.string.enter_text, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // QRCodeWriter scales the code and its quiet zone to fill the 512x512 matrix; it
                // throws WriterException, for example, when the text exceeds QR capacity.
                BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
                int[] pixels = new int[SIZE * SIZE];
                for (int i = 0; i < pixels.length; i++) {
                    // Index i walks row by row: i % SIZE is the column and i / SIZE the row, so i
                    // = 513 reads cell (1, 1).
                    pixels[i] = matrix.get(i % SIZE, i / SIZE) ? Color.BLACK : Color.WHITE;
                }
                imageView.setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888));
            } catch (WriterException e) {
                Toast.makeText(getContext(), R.string.something_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
