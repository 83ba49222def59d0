/*
 * Robolectric tests drive the app from its home screen: the permission prompt and tab switching,
 * the ad banner following connectivity, a refused connectivity registration, a camera frame
 * carrying a generated QR code, and a generated code picked from the gallery. Helpers launch home,
 * generate codes through the Generate tab, flip both settings switches, and open and close a
 * result while checking the clipboard, the saved count and whether the image file survives. Before
 * each test the IO scheduler becomes trampoline, so repository work runs on the calling thread;
 * the main looper is idled after clicks so posted work finishes before asserts.
 */
package com.valnorio.qr.scanner.reader.free;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.hardware.Camera;
import android.net.*;
import android.os.*;
import android.preference.*;
import android.view.*;
import android.widget.*;

import app.scan.ScanFragment;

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
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import r5.ScannedCode;

import s5.*;

import t5.HistoryRepository;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runIoInPlace() {
        // With this in place, subscribeOn(io) runs inline, and a later idle delivers what
        // observeOn(mainThread) posted.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as fragment transactions and Rx
        // deliveries.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * When allowed is true, the camera and storage permissions are granted before launch; when
     * false, the home screen starts without them.
     */
    private HomeActivity home(boolean allowed) {
        if (allowed) {
            shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        }
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        idle();
        return home;
    }

    private static Object shown(HomeActivity home) {
        // The fragment currently in the home container, or null when none is shown.
        return home.getSupportFragmentManager().findFragmentById(R.id.coordinator_layout_fragment_container);
    }

    private static Intent started(Activity activity, Class<?> expected) {
        // Each call consumes one started intent, so successive calls see successive launches.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Switches to the Generate tab, types the text and presses the button. Returns the shown
     * bitmap, or null when none is set, as for empty text.
     */
    private static Bitmap generate(HomeActivity home, String text) {
        home.findViewById(R.id.text_view_generate).performClick();
        idle();
        ((EditText) home.findViewById(R.id.edit_text_content)).setText(text);
        home.findViewById(R.id.button_generate).performClick();
        Drawable image = ((ImageView) home.findViewById(R.id.image_view_generated)).getDrawable();
        return image == null ? null : ((BitmapDrawable) image).getBitmap();
    }

    private static void settings(boolean on) {
        // Launching settings and checking both switches writes them to default shared preferences,
        // which later screens read.
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        for (String key : new String[]{"copy_to_clipboard", "save_history"}) {
            ((SwitchPreference) settings.findPreference(key)).setChecked(on);
        }
    }

    private ShadowConnectivityManager network() {
        return shadowOf(app.getSystemService(ConnectivityManager.class));
    }

    // Opens, turns and closes the scan result: what it copied, how many codes are saved, whether the image stays.
    private void checkResult(Intent intent, String clip, int saved, boolean kept) {
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        clipboard.clearPrimaryClip();
        // The callback count before opening, compared after closing, shows the result screen
        // unregisters everything it registered.
        int callbacks = network().getNetworkCallbacks().size();
        File image = new File(((ScannedCode) intent.getParcelableExtra("model")).getImagePath());
        // Recreating runs the configuration-change path; the image must still exist afterwards.
        var result = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().recreate();
        assertTrue(image.exists());
        result.get().finish();
        result.destroy();
        assertEquals(callbacks, network().getNetworkCallbacks().size());
        assertEquals(clip, clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : null);
        assertEquals(saved, HistoryRepository.getInstance().getAll().blockingGet().size());
        assertEquals(kept, image.exists());
    }

    // A callback makes ReactiveNetwork read the state.
    private void checkBanner(Activity activity, boolean connected) {
        ShadowConnectivityManager manager = network();
        // Arguments: no detailed state, Wi-Fi type, subtype 0, available, and connected as given.
        manager.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, connected));
        // Each registered callback is told the network was lost, which makes it re-read the state
        // set just above.
        manager.getNetworkCallbacks().forEach(callback -> callback.onLost(null));
        idle();
        // The banner must be visible when connected and gone otherwise.
        assertEquals(connected ? View.VISIBLE : View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
    }

    private static void checkMenu(Activity activity) {
        // The settings item must start SettingsActivity.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        started(activity, SettingsActivity.class);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Up finishes every screen except home, which stays open.
        assertEquals(!(activity instanceof HomeActivity), activity.isFinishing());
    }

    // A tab holds its icon, selected icon and label.
    @Test
    public void aNewUserIsAskedForScanPermissionsThenATabsContainerIconOrLabelShowsItAndHighlightsItAlone() {
        HomeActivity home = home(false);
        var request = shadowOf(home).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A result with request code 1 and one denial (-1) must leave the container empty.
        home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0, -1});
        idle();
        assertNull(shown(home));
        // The real request code with both permissions granted shows the scan tab.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        idle();
        assertTrue(shown(home) instanceof ScanFragment);
        // The parent of a tab container is the bar holding all three tabs as children 0 to 2.
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.constraint_layout_scan_container).getParent();
        // Clicks cycle tabs by click % 3: clicks 0 to 2 press the container, 3 to 5 its icon
        // (child 0) and 6 to 8 its label (child 2); click 7, for example, presses tab 1's label.
        for (int click = 0; click < 9; click++) {
            ViewGroup tab = (ViewGroup) bar.getChildAt(click % 3);
            (click < 3 ? tab : tab.getChildAt(click < 6 ? 0 : 2)).performClick();
            idle();
            CharSequence label = ((TextView) tab.getChildAt(2)).getText();
            assertEquals(label, home.getActionBar().getTitle());
            // The fragment class name is the label plus "Fragment", as "Scan" gives ScanFragment.
            assertEquals(label + "Fragment", shown(home).getClass().getSimpleName());
            for (int other = 0; other < 3; other++) {
                ViewGroup views = (ViewGroup) bar.getChildAt(other);
                boolean on = views == tab;
                // Child 1, the selected icon, is visible only on the pressed tab and invisible on
                // the others.
                assertEquals(on ? View.VISIBLE : View.INVISIBLE, views.getChildAt(1).getVisibility());
                assertEquals(home.getColor(on ? R.color.bottom_bar_selected : R.color.bottom_bar_normal),
                    ((TextView) views.getChildAt(2)).getCurrentTextColor());
            }
        }
    }

    @Test
    public void aFailedAdHidesTheBannerUntilTheNetworkIsConnectedAgain() {
        HomeActivity home = home(false);
        // The banner starts out gone.
        assertEquals(View.GONE, home.findViewById(R.id.ad_view).getVisibility());
        checkBanner(home, false);
        checkBanner(home, true);
        // Building and destroying a second home must leave exactly one callback, the first home's.
        Robolectric.buildActivity(HomeActivity.class).setup().destroy();
        assertEquals(1, network().getNetworkCallbacks().size());
        // Home's Up item must not finish it.
        checkMenu(home);
    }

    @Implements(ConnectivityManager.class)
    public static class RefusingConnectivityManager extends ShadowConnectivityManager {
        @Implementation
        protected void registerNetworkCallback(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
            throw new SecurityException();
        }
    }

    @Test
    @Config(shadows = RefusingConnectivityManager.class)
    public void aConnectivityErrorShowsAToast() {
        home(false);
        // The refused registration must reach the user as the generic error toast.
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCameraFrameWithACodeOpensItsResultWhichCopiesSavesAndKeepsItWhenSetToAndHistoryListsItNewestFirst() throws Exception {
        HomeActivity home = home(true);
        Bitmap code = generate(home, "hello");
        home.findViewById(R.id.text_view_scan).performClick();
        idle();
        // The fragment's private camera field, read by reflection, so the shadow can feed frames
        // to its preview callback.
        Camera camera = ReflectionHelpers.getField(shown(home), "camera");
        // Sized for a 640x480 frame with 1.5 bytes per pixel, 460800 bytes; filling with -1 makes
        // every luma byte 255, all white.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) -1);
        shadowOf(camera).invokePreviewCallback(frame);
        // An all-white frame holds no code, so nothing may start.
        assertNull(shadowOf(home).getNextStartedActivity());
        for (int i = 0; i < 512 * 480; i++) {
            // Copies the 512x512 code's rows 16 to 495 into the left 512 columns of the 640-wide
            // luma plane. Casting a pixel to byte keeps its blue byte: black gives 0 and white
            // gives -1, that is 255.
            frame[i % 512 + i / 512 * 640] = (byte) code.getPixel(i % 512, i / 512 + 16);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        Intent intent = started(home, ScanResultActivity.class);
        ScannedCode model = intent.getParcelableExtra("model");
        var result = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
        String shown = "";
        for (int id : new int[]{R.id.text_view_content, R.id.text_view_code_type, R.id.text_view_created_time}) {
            shown += ((TextView) result.findViewById(id)).getText() + "\n";
        }
        assertEquals("Content: hello\nCode type: QR Code\nCreated: " + DateFormatter.format(model.getCreatedTime()) + "\n", shown);
        ImageView image = result.findViewById(R.id.image_view_code);
        // Waits up to 300 rounds of 10 ms, 3 seconds in all, for the image to load, idling the
        // looper each round.
        for (int i = 0; i < 300 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(image.getDrawable());
        // "hello" is not a link, so the browser action is disabled.
        assertFalse(result.findViewById(R.id.text_view_open_in_browser).isEnabled());
        settings(true);
        // With both switches on, a new scan is copied, saved once and its image kept.
        checkResult(intent, "hello", 1, true);
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

        // An older entry at time 1 ms, type 11, sharing the same image file.
        HistoryRepository.getInstance().insert(new ScannedCode("old", 11, 1L, model.getImagePath())).blockingAwait();
        home.findViewById(R.id.text_view_history).performClick();
        idle();
        ListView list = home.findViewById(R.id.list_view_history);
        // The newer "hello" is listed first.
        assertEquals("hello", list.getItemAtPosition(0));
        list.performItemClick(null, 1, 1);
        Intent history = started(home, ScanResultActivity.class);
        assertEquals("old", ((ScannedCode) history.getParcelableExtra("model")).getContent());
        // Opening a history entry neither copies nor saves again, and keeps its image.
        checkResult(history, null, 2, true);
        settings(false);
        checkResult(history, null, 2, true);
        // With saving off, a fresh camera scan is not stored and its image file is deleted.
        checkResult(intent, null, 2, false);
    }

    private static File pick(HomeActivity home, Bitmap bitmap) throws Exception {
        // Writes the bitmap as a PNG to a temporary file in external storage.
        File file = File.createTempFile("code", ".png", Environment.getExternalStorageDirectory());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        home.findViewById(R.id.text_view_scan).performClick();
        idle();
        home.findViewById(R.id.button_gallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    @Test
    public void aGeneratedCodePickedFromTheGalleryOpensThePickWhoseResultKeepsItSharesItAndOpensItsLink() throws Exception {
        HomeActivity home = home(true);
        // Empty text yields no image and the enter-text toast.
        assertNull(generate(home, ""));
        assertEquals("Enter a text", ShadowToast.getTextOfLatestToast());
        // A blank 10x10 image decodes to nothing.
        pick(home, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        assertEquals("No code found", ShadowToast.getTextOfLatestToast());
        File file = pick(home, generate(home, "https://example.com/a"));
        Intent intent = started(home, PickedFromGalleryActivity.class);
        assertEquals(file.getPath(), ((ScannedCode) intent.getParcelableExtra("model")).getImagePath());

        PickedFromGalleryActivity picked = Robolectric.buildActivity(PickedFromGalleryActivity.class, intent).setup().get();
        picked.findViewById(R.id.text_view_get_value).performClick();
        intent = started(picked, ScanResultActivity.class);
        // The result screen is told the code came from a gallery pick.
        assertTrue(intent.getBooleanExtra("is_picked_from_gallery", false));
        checkMenu(picked);

        var result = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
        checkBanner(result, false);
        checkBanner(result, true);
        result.findViewById(R.id.text_view_open_in_browser).performClick();
        // Opening in the browser must carry the decoded link as the intent's data.
        assertEquals(Uri.parse("https://example.com/a"), shadowOf(result).getNextStartedActivity().getData());
        result.findViewById(R.id.image_view_share).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must be readable with as many bytes as the picked file.
        assertEquals(file.length(), app.getContentResolver().openInputStream(shared).available());
        checkMenu(result);
        // With the switches never set, nothing is copied or saved and the picked file stays.
        checkResult(intent, null, 0, true);
    }

    /** The start: a new user allows what the app asks for. */
    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void start() {
            // Launches without granting, then grants exactly what was asked and answers with the
            // real request code.
            HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
            var request = shadowOf(home).getLastRequestedPermission();
            shadowOf(home.getApplication()).grantPermissions(request.requestedPermissions);
            home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
            idle();
            // Prints the title and tab class shown after the grant.
            System.out.println("Title: " + home.getActionBar().getTitle() + "\nTab: " + shown(home).getClass().getSimpleName());
        }
    }
}
