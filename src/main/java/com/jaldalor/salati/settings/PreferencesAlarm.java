/*
 * Shows the alarm settings screen, stores changes through PreferencesManager, and lets the user
 * pick an adhan sound and run a test alarm. onCreate inflates the XML and calls initPref, which
 * looks up three preferences and attaches their listeners. A mode change, or a successful return
 * from the sound picker, goes through refreshPref, which empties the screen, re-inflates it and
 * runs initPref again so summaries and listeners are rebuilt. The test alarm either posts a
 * notification, kept awake by a short wake lock, or opens a dialog activity, depending on the
 * stored alarm mode.
 */
package com.jaldalor.salati.settings;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.jaldalor.salati.R;
import com.jaldalor.salati.dialogs.AdhanAlertTestDialogActivity;
import com.jaldalor.salati.dialogs.AdhanListDialogActivity;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.GlobalVariables;
import com.jaldalor.salati.utils.PreferencesManager;

import java.util.Timer;
import java.util.TimerTask;

public class PreferencesAlarm extends PreferenceActivity {

    /********************
     * variables *
     *******************/

    private PreferencesManager preferencesManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the adhan list dialog, launched with this request code, rebuilds
        // the screen; a cancelled pick leaves the current summary as it is.
        if (requestCode == GlobalVariables.request_code_athan && resultCode == Activity.RESULT_OK) {
            refreshPref();
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate because PreferenceActivity sets
        // its content view there, and window features cannot be requested after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Created before initPref, since the listeners attached there read and write through it.
        preferencesManager = new PreferencesManager(getApplicationContext());

        Functions.setLocale(getApplicationContext());
        addPreferencesFromResource(R.xml.preferences_alarm);
        initPref();
    }


    public void initPref() {

        final ListPreference listAlarmMode = (ListPreference) getPreferenceScreen()
                .findPreference(getResources().getString(R.string.pref_settings_alarm_mode));
        // getEntry gives the label of the list's current value, so the summary shows the chosen
        // mode rather than its stored code.
        listAlarmMode.setSummary(listAlarmMode.getEntry());
        listAlarmMode
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object object) {
                        preferencesManager.setAlarmMode(object.toString());
                        refreshPref();

                        // Returning false stops the framework from saving the value itself;
                        // setAlarmMode does the storing, and refreshPref re-inflates the screen so
                        // the summary is recomputed.
                        return false;
                    }
                });

        Preference preferenceAthan = getPreferenceScreen()
                .findPreference(getResources().getString(R.string.pref_settings_alarm_azan));

        preferenceAthan.setSummary(getSelectedAthan());
        preferenceAthan
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        Intent dialogIntent = new Intent(PreferencesAlarm.this.getApplicationContext(), AdhanListDialogActivity.class);
                        // Started for a result so onActivityResult can refresh the summary once a
                        // sound has been chosen.
                        PreferencesAlarm.this.startActivityForResult(dialogIntent, GlobalVariables.request_code_athan);

                        return false;
                    }
                });
        Preference preferenceTestAlarm = getPreferenceScreen()
                .findPreference(getResources().getString(R.string.pref_settings_alarm_test));

        preferenceTestAlarm
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        String typeAlarm = preferencesManager
                                .getAlarmMode();

                        // Mode "0" posts a notification and "1" opens the full alert dialog; any
                        // other stored value makes the test do nothing.
                        switch (typeAlarm) {
                            case "0":
                                notificationAlarm(
                                        getString(R.string.message_alarm_test));
                                break;

                            case "1":
                                startAlarm(
                                        getString(R.string.message_alarm_test));
                                break;

                            default:
                                break;
                        }

                        return false;
                    }
                });


    }


    /**
     * Returns the title at the stored sound index in R.array.sounds_entries, or an empty string
     * when that index falls outside the array; with five titles, index 2 gives the third title and
     * index 7 gives "".
     */
    public String getSelectedAthan() {
        String selected = "";
        String[] adhanTitle = PreferencesAlarm.this.getResources().getStringArray(R.array.sounds_entries);
        for (int i = 0; i < adhanTitle.length; i++) {
            if (i == preferencesManager.getSelectedAlarmAthanIndex()) {
                selected = adhanTitle[i];
                break;
            }
        }
        return selected;
    }

    public void refreshPref() {
        Functions.setLocale(getApplicationContext());
        // The old preferences are removed before re-inflating, otherwise the XML would be appended
        // and every item would appear twice.
        this.getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.preferences_alarm);
        initPref();
    }

    public void startAlarm(String title) {
        Intent i = new Intent(getApplicationContext(),
                AdhanAlertTestDialogActivity.class);
        i.putExtra("title", title);

        startActivity(i);
    }

    public void notificationAlarm(String message) {
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock with ACQUIRE_CAUSES_WAKEUP keeps the CPU running and turns the
        // screen on while the test notification plays.
        final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "NotificationAlarmTag");
        // Acquire the lock
        mWakelock.acquire();
        Notification notification = new Notification.Builder(this).setContentTitle(getString(R.string.app_name))
                .setContentText(message).setSmallIcon(R.drawable.ic_stat_notif).setAutoCancel(true)
                .build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Default sound and vibration are added to the built notification's defaults bitmask, so
        // the test uses the device's default sound and vibration pattern.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // The notification id is fixed at 0, so each new test replaces the previous test
        // notification instead of stacking beside it.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // display the notification to user
        notificationManager.notify(0, notification);

        // The timer releases the wake lock after 5000 ms and then cancels itself so its background
        // thread ends; without it the lock would stay held.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {

                // Release the lock, then end the timer's thread
                mWakelock.release();
                timer.cancel();

            }
        };
        timer.schedule(task, 5000); // 5s delay

    }

}
