/*
 * Shows the preference screen from the settings XML; its switches, such as copy_to_clipboard and
 * save_history, land in the default shared preferences.
 */
package com.valnorio.qr.scanner.reader.free.ui.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.valnorio.qr.scanner.reader.free.R;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
