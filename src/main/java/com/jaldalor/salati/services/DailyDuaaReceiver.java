/*
 * Turns a broadcast into a daily supplication notification when the daily-duaa reminder setting is
 * on. onReceive checks the preference. showDailyDuaaNotificationAlarm then picks a random
 * supplication through DuasHelper, splits it into lines for the expanded inbox view and posts it
 * under id 3; tapping it opens DouaeActivity. A partial wake lock is held from before building the
 * notification until a Timer releases it 5000 ms later.
 */
package com.jaldalor.salati.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jaldalor.salati.R;
import com.jaldalor.salati.activities.DouaeActivity;
import com.jaldalor.salati.models.douae.Douae;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.PreferencesManager;
import com.jaldalor.salati.utils.helper.DuasHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DailyDuaaReceiver extends BroadcastReceiver {

    private PreferencesManager preferencesManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("DailyDuaaReceiver", "on receive");

        this.preferencesManager = new PreferencesManager(context);

        if (preferencesManager.getReminderDailyDuaa()) {
            showDailyDuaaNotificationAlarm(context);
        }
    }

    public void showDailyDuaaNotificationAlarm(final Context mContext) {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // A partial lock with ACQUIRE_CAUSES_WAKEUP keeps the CPU running while the notification
        // is built and posted. The lock is released only by the timer task below.
        final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NotificationAlarmTag");
        mWakelock.acquire();

        Intent intent = new Intent(mContext, DouaeActivity.class);
        // Casting the current time to int keeps its low 32 bits, so the request code changes
        // between calls and may be negative. This gives each notification its own PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), intent, 0);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(mContext.getString(R.string.title_daily_duaa));

        String message = getRandomDouaeMessage(mContext);
        // The full message still goes to setContentText for the collapsed view; the split lines
        // are used only in the expanded inbox style.
        ArrayList<String> lines = Functions.splitTextToLine(message);

        for (String line : lines) {
            inboxStyle.addLine(line);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_stat_notif)
                        .setContentTitle(mContext.getString(R.string.title_daily_duaa))
                        .setStyle(inboxStyle)
                        .setContentText(message)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true);

        Notification notification = mBuilder.build();

        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 3 is used only here, so a new duaa replaces the previous one without touching the
        // Quran (2), Friday (1) or prayer (0) notifications.
        mNotificationManager.notify(3, notification);

        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Cancelling the timer after releasing the lock ends its background thread, since
                // this Timer runs just this one task.
                mWakelock.release();
                timer.cancel();
            }
        };
        timer.schedule(task, 5000);
    }

    /**
     * Get Random douaeMessage
     *
     * @param context Context
     * @return douaeMessage
     */
    private String getRandomDouaeMessage(Context context) {
        Douae douae = new DuasHelper(context).getRandomDouae();
        return douae.getText();
    }
}
