/*
 * Holds the default shared preferences once init has run, which App does at startup. getBoolean
 * treats a key that was never set as false, so an untouched switch counts as off.
 */
package s5;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Preferences {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
}
