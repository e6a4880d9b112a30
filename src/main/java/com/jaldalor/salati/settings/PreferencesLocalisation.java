/*
 * Shows the localisation settings screen: onCreate applies the app locale and then inflates
 * preferences_localisation, attaching no listeners, so its items work from the XML alone.
 */
package com.jaldalor.salati.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.jaldalor.salati.R;
import com.jaldalor.salati.utils.Functions;

public class PreferencesLocalisation extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Functions.setLocale(getApplicationContext());
        addPreferencesFromResource(R.xml.preferences_localisation);


    }

}
