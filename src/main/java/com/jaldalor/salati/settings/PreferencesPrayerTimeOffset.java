/*
 * Shows per-prayer time offsets and opens an editing dialog for one prayer at a time. initPref
 * reads the five offsets from PreferencesManager and shows the non-zero ones as summaries. It
 * binds each entry to startConfigDialog with a prayer index from 0 (fajr) to 4 (ichae), the
 * prayer's display name and its current offset. The dialog is started for a result, and a
 * RESULT_OK return runs refreshPref, which rebuilds the screen so the summaries and the offsets
 * captured by the listeners are read again.
 */
package com.jaldalor.salati.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.jaldalor.salati.R;
import com.jaldalor.salati.dialogs.OffsetPrayerDialogActivity;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.GlobalVariables;
import com.jaldalor.salati.utils.PreferencesManager;

public class PreferencesPrayerTimeOffset extends PreferenceActivity {

    /********************
     * variables
     *******************/
    private PreferencesManager preferenceManager;
    int time = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matched on request_code_offset so results from other launches are ignored; a cancelled
        // dialog leaves the screen and its captured offsets unchanged.
        if (requestCode == GlobalVariables.request_code_offset
                && resultCode == Activity.RESULT_OK) {
            refreshPref();
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Must exist before initPref, which reads all five offsets through it.
        preferenceManager = new PreferencesManager(getApplicationContext());
        Functions.setLocale(getApplicationContext());
        addPreferencesFromResource(R.xml.preferences_prayer_time_offset);
        initPref();
    }

    public void refreshPref() {
        Functions.setLocale(getApplicationContext());
        // Clearing before re-inflating avoids duplicate items, and re-running initPref re-reads
        // the offsets and binds listeners to the new Preference objects.
        this.getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.preferences_prayer_time_offset);
        initPref();
    }


    public void initPref() {

        Preference fajrConfigPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_offset_fajr));

        Preference dohrConfigPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_offset_dohr));

        Preference asrConfigPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_offset_asr));

        Preference maghribConfigPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_offset_maghrib));

        Preference ichaeConfigPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_offset_ichae));

        // A zero offset leaves the XML summary in place; a non-zero one is formatted into
        // title_time_min, so an offset of 5 is passed to that format string as its only argument.
        final int fajrConfig = preferenceManager.getOffsetFajr();
        if (fajrConfig != 0) {
            fajrConfigPref.setSummary(getResources().getString(R.string.title_time_min, fajrConfig));
        }
        final int dohrConfig = preferenceManager.getOffsetDohr();
        if (dohrConfig != 0) {
            dohrConfigPref.setSummary(getResources().getString(R.string.title_time_min, dohrConfig));
        }
        final int asrConfig = preferenceManager.getOffsetAsr();
        if (asrConfig != 0) {
            asrConfigPref.setSummary(getResources().getString(R.string.title_time_min, asrConfig));
        }
        final int maghribConfig = preferenceManager.getOffsetMaghrib();
        if (maghribConfig != 0) {
            maghribConfigPref.setSummary(getResources().getString(R.string.title_time_min, maghribConfig));
        }
        final int ichaeConfig = preferenceManager.getOffsetIchae();
        if (ichaeConfig != 0) {
            ichaeConfigPref.setSummary(getResources().getString(R.string.title_time_min, ichaeConfig));
        }


        // The listeners capture the offsets read above as final values, so a changed offset
        // reaches them only after refreshPref runs initPref again.
        fajrConfigPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The indices 0 to 4 run fajr, dohr, asr, maghrib, ichae across these five
                // listeners, and the index is the only numeric identifier of the prayer passed to
                // the dialog.
                startConfigDialog(0, getResources().getString(R.string.title_pref_settings_prayer_time_fajr), fajrConfig);

                return false;
            }
        });

        dohrConfigPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                startConfigDialog(1, getResources().getString(R.string.title_pref_settings_prayer_time_dohr), dohrConfig);

                return false;
            }
        });

        asrConfigPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                startConfigDialog(2, getResources().getString(R.string.title_pref_settings_prayer_time_asr), asrConfig);

                return false;
            }
        });

        maghribConfigPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                startConfigDialog(3, getResources().getString(R.string.title_pref_settings_prayer_time_maghrib), maghribConfig);

                return false;
            }
        });

        ichaeConfigPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                startConfigDialog(4, getString(R.string.title_pref_settings_prayer_time_ichae), ichaeConfig);

                return false;
            }
        });

    }

    /**
     * Packs the prayer index, name and current offset under the extra keys "prayerIndex",
     * "prayerName" and "offsetValue", then starts the dialog for a result with request_code_offset
     * so onActivityResult can recognise its return.
     */
    private void startConfigDialog(int prayerIndex, String prayerName, int offsetValue) {

        Intent dialogIntent = new Intent(PreferencesPrayerTimeOffset.this.getApplicationContext(), OffsetPrayerDialogActivity.class);
        dialogIntent.putExtra("prayerIndex", prayerIndex);
        dialogIntent.putExtra("prayerName", prayerName);
        dialogIntent.putExtra("offsetValue", offsetValue);
        startActivityForResult(dialogIntent, GlobalVariables.request_code_offset);

    }

}
