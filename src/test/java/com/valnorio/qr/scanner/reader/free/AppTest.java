package com.valnorio.qr.scanner.reader.free;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.net.NetworkInfo.State.CONNECTED;
import static android.net.NetworkInfo.State.DISCONNECTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.*;
import android.os.*;
import android.preference.*;
import android.view.*;
import android.widget.*;

import app.scan.ScanFragment;

import com.google.zxing.*;
import com.google.zxing.common.*;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valnorio.qr.scanner.reader.free.ui.home.HomeActivity;
import com.valnorio.qr.scanner.reader.free.ui.pickedfromgallery.PickedFromGalleryActivity;
import com.valnorio.qr.scanner.reader.free.ui.scanresult.ScanResultActivity;
import com.valnorio.qr.scanner.reader.free.ui.settings.SettingsActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.*;
import java.util.Arrays;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import r5.ScannedCode;

import s5.*;

import t5.HistoryRepository;

import w5.GenerateFragment;

import y5.HistoryFragment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runIoInPlace() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HomeActivity home(boolean allowed) {
        if (allowed) {
            shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        }
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        idle();
        return home;
    }

    private static Object shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.coordinator_layout_fragment_container);
    }

    private static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int[] qr(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % width, i / width) ? Color.BLACK : Color.WHITE;
        }
        return pixels;
    }

    private void settings(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("copy_to_clipboard", on).putBoolean("save_history", on).apply();
    }

    private ActivityController<ScanResultActivity> result(Intent intent, String clip, int saved) {
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        clipboard.clearPrimaryClip();
        var controller = Robolectric.buildActivity(ScanResultActivity.class, intent).setup();
        assertEquals(clip, clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : null);
        assertEquals(saved, HistoryRepository.getInstance().getAll().blockingGet().size());
        return controller;
    }

    private static void close(ActivityController<ScanResultActivity> controller, boolean kept) {
        controller.destroy();
        ScannedCode code = controller.getIntent().getParcelableExtra("model");
        assertEquals(kept, new File(code.getImagePath()).exists());
    }

    // ReactiveNetwork reads the state when a callback tells it of a change.
    private void checkBanner(Activity activity, NetworkInfo.State state, int visibility) {
        ShadowConnectivityManager manager = shadowOf(app.getSystemService(ConnectivityManager.class));
        manager.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state
        ));
        manager.getNetworkCallbacks().forEach(callback -> callback.onLost(null));
        idle();
        assertEquals(visibility, activity.findViewById(R.id.ad_view).getVisibility());
    }

    private static void checkMenu(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        started(activity, SettingsActivity.class);
        shadowOf(activity).clickMenuItem(android.R.id.home);
    }

    @Test
    public void asksForBothPermissionsAndOpensScanOnlyWhenBothAreAllowed() {
        HomeActivity home = home(false);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE, CAMERA), Arrays.asList(request.requestedPermissions));
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0, -1});
        idle();
        assertNull(shown(home));
        home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0, 0});
        idle();
        assertTrue(shown(home) instanceof ScanFragment);
    }

    // Each tab holds its icon, selected icon and label.
    @Test
    public void theContainerIconOrLabelOfATabShowsItAndHighlightsItAlone() {
        HomeActivity home = home(true);
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.constraint_layout_scan_container).getParent();
        String[] titles = {"Generate", "Scan", "History"};
        Class<?>[] fragments = {GenerateFragment.class, ScanFragment.class, HistoryFragment.class};
        for (int click = 8; click >= 0; click--) {
            ViewGroup tab = (ViewGroup) bar.getChildAt(click / 3);
            (click % 3 == 0 ? tab : tab.getChildAt(click % 3)).performClick();
            idle();
            assertEquals(titles[click / 3], home.getActionBar().getTitle());
            assertEquals(fragments[click / 3], shown(home).getClass());
            for (int other = 0; other < 3; other++) {
                ViewGroup views = (ViewGroup) bar.getChildAt(other);
                boolean on = views == tab;
                assertEquals(on ? View.INVISIBLE : View.VISIBLE, views.getChildAt(0).getVisibility());
                assertEquals(on ? View.VISIBLE : View.INVISIBLE, views.getChildAt(1).getVisibility());
                assertEquals(home.getColor(on ? R.color.bottom_bar_selected : R.color.bottom_bar_normal),
                    ((TextView) views.getChildAt(2)).getCurrentTextColor());
            }
        }
    }

    @Test
    public void aFailedAdHidesTheBannerUntilTheNetworkIsConnectedAgain() {
        HomeActivity home = home(false);
        assertEquals(View.GONE, home.findViewById(R.id.ad_view).getVisibility());
        checkBanner(home, DISCONNECTED, View.GONE);
        checkBanner(home, CONNECTED, View.VISIBLE);
        checkMenu(home);
    }

    @Implements(ConnectivityManager.class)
    public static class RefusingConnectivityManager extends ShadowConnectivityManager {
        @Implementation
        @Override
        protected void registerNetworkCallback(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
            throw new SecurityException();
        }
    }

    @Test
    @Config(shadows = RefusingConnectivityManager.class)
    public void aConnectivityErrorShowsAToast() {
        home(false);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSettingsSwitchesAreWhatTheAppReads() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        for (String key : new String[]{"copy_to_clipboard", "save_history"}) {
            assertFalse(Preferences.getBoolean(key));
            ((SwitchPreference) settings.findPreference(key)).setChecked(true);
            assertTrue(Preferences.getBoolean(key));
        }
    }

    @Test
    public void generateShowsTheQrCodeOfTheTextAndAToastWhenEmpty() throws Exception {
        HomeActivity home = home(false);
        home.findViewById(R.id.text_view_generate).performClick();
        idle();
        ImageView image = home.findViewById(R.id.image_view_generated);
        home.findViewById(R.id.button_generate).performClick();
        assertEquals("Enter a text", ShadowToast.getTextOfLatestToast());
        assertNull(image.getDrawable());
        ((EditText) home.findViewById(R.id.edit_text_content)).setText("hello qr");
        home.findViewById(R.id.button_generate).performClick();
        int[] pixels = new int[512 * 512];
        ((BitmapDrawable) image.getDrawable()).getBitmap().getPixels(pixels, 0, 512, 0, 0, 512, 512);
        LuminanceSource source = new RGBLuminanceSource(512, 512, pixels);
        assertEquals("hello qr", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void aCameraFrameWithACodeOpensItsResultWhichCopiesSavesAndKeepsItOnlyWhenSetTo() throws Exception {
        HomeActivity home = home(true);
        Camera camera = ReflectionHelpers.getField(shown(home), "camera");
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
        assertNull(shadowOf(home).getNextStartedActivity());
        int[] pixels = qr("hello", 640, 480);
        for (int i = 0; i < pixels.length; i++) {
            frame[i] = (byte) pixels[i];
        }
        shadowOf(camera).invokePreviewCallback(frame);
        Intent intent = started(home, ScanResultActivity.class);
        ScannedCode code = intent.getParcelableExtra("model");
        assertEquals(BarcodeFormat.QR_CODE.ordinal(), code.getType());

        settings(true);
        var controller = result(intent, "hello", 1);
        var result = controller.get();
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        String shown = "";
        for (int id : new int[]{R.id.text_view_content, R.id.text_view_code_type, R.id.text_view_created_time}) {
            shown += ((TextView) result.findViewById(id)).getText() + "\n";
        }
        assertEquals("Content: hello\nCode type: QR Code\nCreated: " + DateFormatter.format(code.getCreatedTime()) + "\n", shown);
        ImageView image = result.findViewById(R.id.image_view_code);
        for (int i = 0; i < 300 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(image.getDrawable());
        assertFalse(result.findViewById(R.id.text_view_open_in_browser).isEnabled());
        close(controller, true);
        settings(false);
        close(result(intent, null, 1), false);
    }

    @Test
    public void historyListsTheNewestFirstAndOpensOneAsHistoryWhichItNeitherCopiesSavesNorDeletes() throws Exception {
        File file = File.createTempFile("code", ".png");
        HistoryRepository.getInstance().insert(new ScannedCode("old", 11, 1000L, file.getPath())).blockingAwait();
        HistoryRepository.getInstance().insert(new ScannedCode("new", 11, 2000L, file.getPath())).blockingAwait();
        HomeActivity home = home(false);
        home.findViewById(R.id.text_view_history).performClick();
        idle();
        ListView list = home.findViewById(R.id.list_view_history);
        assertEquals("new", list.getItemAtPosition(0));
        list.performItemClick(null, 1, 1);
        Intent intent = started(home, ScanResultActivity.class);
        assertEquals("old", ((ScannedCode) intent.getParcelableExtra("model")).getContent());
        settings(true);
        close(result(intent, null, 2), true);
    }

    // The picture lies in external storage, as the gallery's do.
    private static File pick(HomeActivity home, int[] pixels, int size) throws Exception {
        File file = File.createTempFile("code", ".png", Environment.getExternalStorageDirectory());
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        home.findViewById(R.id.button_gallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    @Test
    public void aPickedImageWithACodeOpensThePickWhoseResultKeepsItSharesItAndOpensItsLink() throws Exception {
        HomeActivity home = home(true);
        pick(home, new int[100], 10);
        assertEquals("No code found", ShadowToast.getTextOfLatestToast());
        File file = pick(home, qr("https://example.com/a", 300, 300), 300);
        Intent intent = started(home, PickedFromGalleryActivity.class);
        assertEquals(file.getPath(), ((ScannedCode) intent.getParcelableExtra("model")).getImagePath());

        PickedFromGalleryActivity picked = Robolectric.buildActivity(PickedFromGalleryActivity.class, intent).setup().get();
        picked.findViewById(R.id.text_view_get_value).performClick();
        intent = started(picked, ScanResultActivity.class);
        assertTrue(intent.getBooleanExtra("is_picked_from_gallery", false));
        checkMenu(picked);
        assertTrue(picked.isFinishing());

        var controller = result(intent, null, 0);
        var result = controller.get();
        checkBanner(result, DISCONNECTED, View.GONE);
        result.findViewById(R.id.text_view_open_in_browser).performClick();
        assertEquals(Uri.parse("https://example.com/a"), shadowOf(result).getNextStartedActivity().getData());
        result.findViewById(R.id.image_view_share).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(file.length(), app.getContentResolver().openInputStream(shared).available());
        checkMenu(result);
        assertTrue(result.isFinishing());
        close(controller, true);
    }
}
