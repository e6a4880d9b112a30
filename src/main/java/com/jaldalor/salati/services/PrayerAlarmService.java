/*
 * Announces the current prayer and then hands over to PrayAlarm for the next one. Each start reads
 * the stored next-prayer index and alarm mode from PreferencesManager. If that prayer's alarm is
 * enabled, it either posts a notification or opens AdhanAlertDialogActivity with the matching
 * message, then calls PrayAlarm.getNextPrayerAlarm and stops itself. onCreate must run first,
 * since it creates the preferences object and sets the locale that getString relies on.
 */
package com.jaldalor.salati.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.jaldalor.salati.R;
import com.jaldalor.salati.activities.SplashActivity;
import com.jaldalor.salati.dialogs.AdhanAlertDialogActivity;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.PrayAlarm;
import com.jaldalor.salati.utils.PreferencesManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A started, unbound service: onBind returns null, and each start does all its work synchronously
 * in onStart.
 */
public class PrayerAlarmService extends Service {

    private PreferencesManager preferencesManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.preferencesManager = new PreferencesManager(getApplicationContext());

        // Applied before onStart so that getString there resolves messages through the locale
        // Functions.setLocale sets.
        Functions.setLocale(getApplicationContext());
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStart(android.content.Intent, int) */

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // We get next prayer
        int nextAlarmPrayer = preferencesManager.getNextAlarmPrayer();
        String message;

        // "0" shows a notification, "1" opens the alarm dialog
        String typeAlarm = preferencesManager.getAlarmMode();

        // Indexes 0 to 4 map to fajr, dohr, asr, maghrib and ichae, and any other index matches no
        // case and shows nothing. For example, index 2 with mode "1" and asr enabled opens the
        // dialog with the asr message.
        switch (nextAlarmPrayer) {
            case 0: {
                // When this prayer's alarm is disabled the inner switch is skipped, but the
                // service still goes on to the rescheduling below.
                if (preferencesManager.isAlarmFajrEnable()) {
                    // Only modes "0" and "1" do anything, and another value passes through
                    // silently. A null mode would throw NullPointerException from the string
                    // switch before rescheduling.
                    switch (typeAlarm) {
                        case "0": {
                            message = getString(R.string.message_alarm_fajr);
                            showNotificationAlarm(message);
                            break;
                        }
                        case "1": {
                            message = getString(R.string.message_alarm_fajr);
                            openAlarmDialog(message);
                            break;
                        }
                    }
                }
                break;
            }
            case 1: {
                if (preferencesManager.isAlarmDohrEnable()) {
                    switch (typeAlarm) {
                        case "0": {
                            message = getString(R.string.message_alarm_dohr);
                            showNotificationAlarm(message);
                            break;
                        }
                        case "1": {
                            message = getString(R.string.message_alarm_dohr);
                            openAlarmDialog(message);
                            break;
                        }
                    }
                }
                break;
            }
            case 2: {
                if (preferencesManager.isAlarmAsrEnable()) {
                    switch (typeAlarm) {
                        case "0": {
                            message = getString(R.string.message_alarm_asr);
                            showNotificationAlarm(message);
                            break;
                        }
                        case "1": {
                            message = getString(R.string.message_alarm_asr);
                            openAlarmDialog(message);
                            break;
                        }
                    }
                }
                break;
            }
            case 3: {
                if (preferencesManager.isAlarmMaghrebEnable()) {
                    switch (typeAlarm) {
                        case "0": {
                            message = getString(R.string.message_alarm_maghrib);
                            showNotificationAlarm(message);

                            break;
                        }
                        case "1": {
                            message = getString(R.string.message_alarm_maghrib);
                            openAlarmDialog(message);
                            break;
                        }
                    }
                }
                break;
            }
            case 4: {
                if (preferencesManager.isAlarmIchaeEnable()) {
                    switch (typeAlarm) {
                        case "0": {
                            message = getString(R.string.message_alarm_ichae);
                            showNotificationAlarm(message);
                            break;
                        }
                        case "1": {
                            message = getString(R.string.message_alarm_ichae);
                            openAlarmDialog(message);
                            break;
                        }
                    }
                }
                break;
            }
        }

        /* Recherche de la prochaine prire, et ajout de l'alarme + service correspondant*/
        PrayAlarm prayerAlarme = new PrayAlarm(getApplicationContext());
        // Runs on every start, whether or not an alert was shown. A disabled prayer or unknown
        // mode therefore does not stop PrayAlarm from being asked for the next alarm.
        prayerAlarme.getNextPrayerAlarm();

        /* Auto Stop service*/
        stopSelf();
    }

    /**
     * Method to open Dialog
     * @param message message
     */
    public void openAlarmDialog(String message) {
        Intent intent = new Intent(getApplicationContext(), AdhanAlertDialogActivity.class);
        // Required because the activity is started from a service context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The dialog receives the prayer message under the key title.
        intent.putExtra("title", message);

        // Start the new activity
        startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    public void showNotificationAlarm(String message) {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The partial wake lock keeps the CPU awake while the notification is posted and is
        // released by the timer 5000 ms later.
        final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NotificationAlarmTag");
        mWakelock.acquire();

        Intent intent = new Intent(this, SplashActivity.class);
        // Tapping opens SplashActivity; the int-cast timestamp gives each alarm a distinct request
        // code.
        PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);

        // Uses the framework Notification.Builder rather than the compat builder of the reminder
        // receivers. No inbox style is applied, so only setContentText carries the message.
        Notification notification = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_stat_notif)
                .setContentIntent(pIntent)
                .setAutoCancel(true).build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Id 0 is this service's own slot, so each prayer alert replaces the previous one without
        // affecting the reminder notifications on ids 1 to 3.
        notificationManager.notify(0, notification);

        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mWakelock.release();
                timer.cancel();
            }
        };
        timer.schedule(task, 5000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
