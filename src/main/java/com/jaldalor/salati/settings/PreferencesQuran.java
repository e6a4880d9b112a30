/*
 * Shows the Quran settings screen, where a single list selects the translation. initPref shows the
 * current entry as the summary. On change, it stores the new value through PreferencesManager and
 * calls refreshPref, which clears, re-inflates and re-initialises the screen so the summary is
 * recomputed.
 */
package com.jaldalor.salati.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.jaldalor.salati.R;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.PreferencesManager;

public class PreferencesQuran extends PreferenceActivity {

    /********************
     * variables
     *******************/
    private PreferencesManager preferencesManager;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        preferencesManager = new PreferencesManager(getApplicationContext());

        Functions.setLocale(getApplicationContext());
        addPreferencesFromResource(R.xml.preferences_quran);
        initPref();
    }


    public void initPref() {

        final ListPreference listQuranTranslation = (ListPreference) getPreferenceScreen()
                .findPreference(getResources().getString(R.string.pref_settings_quran_selected_translation));
        listQuranTranslation.setSummary(listQuranTranslation.getEntry());

        listQuranTranslation
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object object) {

                        preferencesManager
                                .setSelectedQuranTranslation(object.toString());
                        refreshPref();
                        // Returning false keeps the framework from saving the value itself;
                        // setSelectedQuranTranslation does the storing.
                        return false;
                    }
                });


    }


    public void refreshPref() {
        Functions.setLocale(getApplicationContext());
        this.getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.preferences_quran);
        initPref();
    }
}
