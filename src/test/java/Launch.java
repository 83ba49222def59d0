import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.valnorio.qr.scanner.reader.free.R;
import com.valnorio.qr.scanner.reader.free.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app as a new user would, allows what it asks for, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        System.out.println("Asked for: " + String.join(", ", request.requestedPermissions));
        shadowOf(home.getApplication()).grantPermissions(request.requestedPermissions);
        // All zero: PERMISSION_GRANTED.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        shadowOf(getMainLooper()).idle();
        System.out.println("Title: " + home.getActionBar().getTitle());
        System.out.println("Tab: " + home.getSupportFragmentManager()
            .findFragmentById(R.id.coordinator_layout_fragment_container).getClass().getSimpleName());
    }
}
