/*
 * Serves as the top-level settings screen, routing to the other settings screens and offering app
 * information actions. initPref attaches a click listener to each entry that starts the matching
 * activity: location search, prayer times, alarm, localisation, Quran and notifications. It also
 * fills the version summary from the package info and wires the contact, store rating and privacy
 * policy actions. Changing the language stores it through PreferencesManager and calls
 * refreshPref, which reapplies the locale, clears the screen and re-inflates it before running
 * initPref again.
 */
package com.jaldalor.salati.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.jaldalor.salati.R;
import com.jaldalor.salati.dialogs.SearchLocationDialog;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.GlobalVariables;
import com.jaldalor.salati.utils.PreferencesManager;

public class PreferencesGlobal extends PreferenceActivity {

    /********************
     * variables
     *******************/
    private PreferencesManager preferenceManager;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, where PreferenceActivity sets its content view; window
        // features cannot be requested after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        preferenceManager =  new PreferencesManager(getApplicationContext());
        // Applied before the XML is inflated, so the screen's titles are resolved after the locale
        // has been set.
        Functions.setLocale(getApplicationContext());
        addPreferencesFromResource(R.xml.preferences_global);
        initPref();
    }

    public void initPref() {

        // Each lookup needs its key to exist in preferences_global, because the result is used
        // directly without a null check.
        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_language)).setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object object) {
                preferenceManager.setDefaultLanguage(object.toString());
                refreshPref();
                // Returning false leaves saving to setDefaultLanguage; refreshPref then rebuilds
                // the whole screen so its strings are looked up again after the new language is
                // stored.
                return false;
            }
        });


        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer_location)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent searchIntent = new Intent(getApplicationContext(),
                        SearchLocationDialog.class);
                startActivity(searchIntent);

                // Returning true marks the click as handled, so the preference does no further
                // click processing.
                return true;
            }
        });



        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_prayer)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Child screens are started with a plain startActivity; this screen refreshes
                // nothing when they return.
                Intent localIntent = new Intent(getApplicationContext(), PreferencesPrayerTime.class);
                startActivity(localIntent);
                return true;
            }
        });

        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_alarm)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent localIntent = new Intent(getApplicationContext(), PreferencesAlarm.class);
                startActivity(localIntent);
                return true;
            }
        });

        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_localisation)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent localisationIntent = new Intent(getApplicationContext(), PreferencesLocalisation.class);
                startActivity(localisationIntent);
                return true;
            }
        });

        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_quran)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent quranIntent = new Intent(getApplicationContext(), PreferencesQuran.class);
                startActivity(quranIntent);
                return true;
            }
        });

        getPreferenceScreen().findPreference(getResources().getString(R.string.pref_settings_notification)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent quranIntent = new Intent(getApplicationContext(), PreferencesNotification.class);
                startActivity(quranIntent);
                return true;
            }
        });

        Preference versionPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_version_app));
        try {
            // Flag 0 requests no extra package details, since only versionName is needed for the
            // summary.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionPref.setSummary(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version summary is set to an empty string rather
            // than left at the XML default.
            versionPref.setSummary("");
        }


        Preference contactUsPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_contact_us));
        contactUsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{GlobalVariables.contact_email});
                // The message/rfc822 type limits the chooser to apps that handle email, and
                // EXTRA_EMAIL takes an array even for a single recipient.
                email.setType("message/rfc822");

                // createChooser makes the user pick the mail app each time instead of falling
                // through to a default.
                startActivity(Intent.createChooser(email, "Choose an Email client"));
                return true;
            }
        });
        Preference ratePref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_rate_app));
        ratePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                final String appPackageName = getPackageName();
                try {
                    // Tries the store app's details page for this package first; if no activity
                    // handles that URI, the ActivityNotFoundException branch opens the store's web
                    // page for the same package id.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }

                return false;
            }
        });

        Preference policyPref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_policy));
        policyPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The privacy policy address from GlobalVariables is opened by whatever app
                // handles ACTION_VIEW for that URI.
                Uri uriUrl = Uri.parse(GlobalVariables.linkPrivacy);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW,
                        uriUrl);
                startActivity(launchBrowser);
                return false;
            }
        });



    }

    public void refreshPref() {
        Functions.setLocale(getApplicationContext());
        // Clearing first keeps entries from being added twice, and initPref must run again because
        // the old listeners belonged to the removed Preference objects.
        this.getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.preferences_global);
        initPref();
    }
}
