/*
 * Gives subclasses the platform action bar wrapped in a new ActionBar on each call, plus public
 * access to the support fragment manager.
 */
package d;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public abstract class BaseActivity extends FragmentActivity {

    // Null when no action bar is set.
    public ActionBar actionBar() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }

    public FragmentManager supportFragmentManager() {
        return getSupportFragmentManager();
    }
}
