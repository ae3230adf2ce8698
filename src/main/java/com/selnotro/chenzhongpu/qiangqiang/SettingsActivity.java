package com.selnotro.chenzhongpu.qiangqiang;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the preferences of R.xml.preferences, kept in the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
