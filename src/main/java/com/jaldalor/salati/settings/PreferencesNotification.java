/*
 * Shows the notification settings screen by applying the app locale and inflating
 * preferences_notification; initPref has an empty body, so no listeners or summaries are added
 * beyond what the XML defines.
 */
package com.jaldalor.salati.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.jaldalor.salati.R;
import com.jaldalor.salati.utils.Functions;

public class PreferencesNotification extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Functions.setLocale(getApplicationContext());
        addPreferencesFromResource(R.xml.preferences_notification);
        initPref();
    }


    public void initPref() {

    }

}
