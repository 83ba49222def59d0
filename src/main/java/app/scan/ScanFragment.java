/*
 * Camera preview frames and gallery picks both go through the same ZXing decode and end in the
 * same launch of a result screen carrying a ScannedCode. onResume opens the camera and starts
 * preview callbacks, the surface callback attaches the preview display, and onPause releases the
 * camera. Frames are decoded one by one until a hit sets found; after that, frames are ignored
 * until the next resume. A camera hit first saves a PNG thumbnail to app storage and passes its
 * path, while a gallery hit passes the picked image's own file path.
 */
package app.scan;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import com.valnorio.qr.scanner.reader.free.R;
import com.valnorio.qr.scanner.reader.free.ui.pickedfromgallery.PickedFromGalleryActivity;
import com.valnorio.qr.scanner.reader.free.ui.scanresult.ScanResultActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import r5.ScannedCode;

/** Reads codes from the camera's preview while the tab shows, and from picked images. */
public class ScanFragment extends Fragment implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Request code of the gallery pick; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_PICK_IMAGE = 2;

    /**
     * Open only between onResume and onPause; onPause releases it and sets the field to null.
     */
    private Camera camera;
    /**
     * Read once per resume; every frame is decoded as a luminance plane of exactly this width and
     * height.
     */
    private Camera.Size previewSize;
    /**
     * Set once a decoded frame has been saved and opened, so later frames return at once; onResume
     * clears it so that coming back to the tab scans again.
     */
    private boolean found;

    public static ScanFragment newInstance() {
        return new ScanFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        ((SurfaceView) view.findViewById(R.id.surface_view_camera)).getHolder().addCallback(this);
        // Asks an image picker for a photo from shared storage; the answer arrives in
        // onActivityResult under REQUEST_PICK_IMAGE.
        view.findViewById(R.id.button_gallery).setOnClickListener(button -> startActivityForResult(
            new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE
        ));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        found = false;
        // Camera.open with no argument opens the first back-facing camera.
        camera = Camera.open();
        previewSize = camera.getParameters().getPreviewSize();
        // Frames reach onPreviewFrame once the preview is running.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // A failure here only shows a toast; the camera stays open.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Toast.makeText(getContext(), R.string.something_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (found) {
            return;
        }
        // The source reads only the first width*height bytes of the frame, its Y plane; for
        // 640x480 that is 307200 of the 460800 bytes. The crop is the whole frame, with no
        // horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
            data, previewSize.width, previewSize.height, 0, 0, previewSize.width, previewSize.height, false
        );
        // Null means this frame holds no code, so the method waits for the next frame.
        Result result = decode(source);
        if (result == null) {
            return;
        }
        // The file sits in app-private storage and is named by the current epoch milliseconds, as
        // in <millis>.png.
        File file = new File(requireContext().getFilesDir(), System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ZXing renders the luminance at half size as grey ARGB pixels, so a 640x480 frame
            // becomes a 320x240 PNG; PNG ignores the quality of 100.
            Bitmap.createBitmap(
                source.renderThumbnail(), source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888
            ).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // On a write failure found stays false, so the next frame with a code tries again.
            return;
        }
        // Set before opening, so frames that arrive while the result screen starts are skipped.
        found = true;
        open(ScanResultActivity.class, result, file.getPath());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other requests end here without a toast.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK) {
            return;
        }
        Bitmap bitmap = null;
        // If the stream cannot be opened or decoded, bitmap stays null and the user gets the
        // no-code toast.
        try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            bitmap = null;
        }
        Result result = null;
        if (bitmap != null) {
            // ARGB pixels are copied row by row with a stride equal to the width; a 10x10 image
            // gives 100 ints.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            result = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
        }
        if (result == null) {
            Toast.makeText(getContext(), R.string.no_code_found, Toast.LENGTH_SHORT).show();
        } else {
            // The picked image is passed by its file path and is not copied.
            open(PickedFromGalleryActivity.class, result, pathOf(data.getData()));
        }
    }

    /**
     * A fresh reader with no hints tries every format it supports. Any ReaderException (not found,
     * checksum or format) becomes null, the single not-found signal for both callers.
     */
    private static Result decode(LuminanceSource source) {
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        }
    }

    private String pathOf(Uri uri) {
        try (Cursor cursor = requireContext().getContentResolver().query(
            uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null
        )) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        }
    }

    /**
     * Packs the text, the format ordinal, the current epoch milliseconds and the image path into a
     * ScannedCode and starts the given screen with it as the "model" extra; the ordinal follows
     * the order of ZXing's BarcodeFormat enum.
     */
    private void open(Class<? extends Activity> activity, Result result, String imagePath) {
        ScannedCode code = new ScannedCode(
            result.getText(), result.getBarcodeFormat().ordinal(), System.currentTimeMillis(), imagePath
        );
        startActivity(new Intent(getContext(), activity).putExtra("model", code));
    }
}
