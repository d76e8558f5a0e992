package com.talravik.inputmethod.telugu;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The keyboard's settings screen: vibration, sound and key popup on key press.
 */
public class TalravikIMEteluguSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
    }
}
