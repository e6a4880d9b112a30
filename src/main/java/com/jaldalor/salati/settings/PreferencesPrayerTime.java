/*
 * Shows the prayer time calculation settings and stores each change through PreferencesManager.
 * initPref links the offset entry to PreferencesPrayerTimeOffset. It also gives four list
 * preferences (calculation method, juristic method, high-latitude adjustment and time format) a
 * summary of their current entry and a change listener. Each listener saves the chosen value and
 * calls refreshPref, which clears, re-inflates and re-initialises the screen so the summaries
 * follow the new state.
 */
package com.jaldalor.salati.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.jaldalor.salati.R;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.PreferencesManager;

public class PreferencesPrayerTime extends PreferenceActivity {
    /********************
     * variables
     *******************/
    private PreferencesManager preferencesManager;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Created before initPref runs, since every list listener writes through it.
        preferencesManager = new PreferencesManager(getApplicationContext());
        Functions.setLocale(getApplicationContext());
        addPreferencesFromResource(R.xml.preferences_prayer_time);
        initPref();
    }

    public void initPref() {


        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_offset)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent localIntent = new Intent(getApplicationContext(), PreferencesPrayerTimeOffset.class);
                startActivity(localIntent);
                // Returns true so the click counts as handled; the offsets screen handles its own
                // refresh.
                return true;
            }
        });


        final ListPreference listCalcPrayer = (ListPreference) getPreferenceScreen()
                .findPreference(getResources().getString(R.string.pref_settings_organization_method));
        // getEntry returns the label matching the list's current value, or null when the value
        // matches no entry, in which case the summary is cleared.
        listCalcPrayer.setSummary(listCalcPrayer.getEntry());

        final ListPreference listJuristic = (ListPreference) getPreferenceScreen()
                .findPreference(getResources().getString(R.string.pref_settings_juristic_method));
        listJuristic.setSummary(listJuristic.getEntry());

        final ListPreference listLatitudeCalc = (ListPreference) getPreferenceScreen()
                .findPreference(getResources().getString(R.string.pref_settings_high_lats));
        listLatitudeCalc.setSummary(listLatitudeCalc.getEntry());

        final ListPreference listTimeFormat = (ListPreference) getPreferenceScreen()
                .findPreference(getResources().getString(R.string.pref_settings_time_format));
        listTimeFormat.setSummary(listTimeFormat.getEntry());


        // All four listeners follow one pattern: they convert the new value with toString, hand it
        // to the matching PreferencesManager setter, rebuild the screen, and return false so the
        // framework does not save the value itself.
        listCalcPrayer
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object object) {

                        preferencesManager
                                .setDefaultOrganizationMethod(object.toString());
                        refreshPref();
                        return false;
                    }
                });

        listJuristic
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object object) {

                        preferencesManager
                                .setDefaultJuristicMethod(object.toString());
                        refreshPref();
                        return false;
                    }
                });

        listLatitudeCalc
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object object) {
                        preferencesManager
                                .setDefaultAdjustHighLats(object.toString());
                        refreshPref();
                        return false;
                    }
                });

        listTimeFormat
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object object) {
                        preferencesManager
                                .setDefaultTimeFormat(object.toString());
                        refreshPref();
                        return false;
                    }
                });


    }

    public void refreshPref() {
        Functions.setLocale(getApplicationContext());
        // Removing every item first prevents duplicates when the XML is inflated again; initPref
        // then binds listeners to the new Preference objects, which the old listeners no longer
        // reach.
        this.getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.preferences_prayer_time);
        initPref();
    }


}
