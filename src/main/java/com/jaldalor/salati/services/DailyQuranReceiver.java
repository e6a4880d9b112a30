/*
 * Posts a fixed daily Quran reminder, taken from a string resource, when the daily-Quran reminder
 * preference is on. onReceive reads the setting and passes the message to
 * showDailyQuranNotificationAlarm. That method holds a partial wake lock, builds an inbox-style
 * notification that opens QuranActivity, posts it under id 2 and releases the lock from a Timer
 * after 5000 ms.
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
import com.jaldalor.salati.activities.QuranActivity;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DailyQuranReceiver extends BroadcastReceiver {

    private PreferencesManager preferencesManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("DailyQuranReceiver", "on receive");

        this.preferencesManager = new PreferencesManager(context);

        if (preferencesManager.getReminderDailyQuran()) {
            String messageDailyQuran = context.getString(R.string.message_daily_quran);
            showDailyQuranNotificationAlarm(context, messageDailyQuran);
        }
    }

    public void showDailyQuranNotificationAlarm(final Context mContext, String message) {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NotificationAlarmTag");
        mWakelock.acquire();

        Intent intent = new Intent(mContext, QuranActivity.class);
        // The int-cast timestamp is a request code that varies between calls, keeping this
        // PendingIntent separate from earlier ones.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), intent, 0);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(mContext.getString(R.string.title_daily_quran));

        // Each line from Functions.splitTextToLine becomes one inbox row in the expanded view.
        ArrayList<String> lines = Functions.splitTextToLine(message);
        for (String line : lines) {
            inboxStyle.addLine(line);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_stat_notif)
                        .setContentTitle(mContext.getString(R.string.title_daily_quran))
                        .setStyle(inboxStyle)
                        .setContentText(message)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true);

        Notification notification = mBuilder.build();
        // These are set on the built Notification, adding default sound and vibration on top of
        // what the builder configured.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 2 belongs to this reminder, so a later post replaces only the previous Quran
        // notification.
        mNotificationManager.notify(2, notification);

        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mWakelock.release();
                timer.cancel();
            }
        };
        // The task runs once after 5000 ms. It releases the lock acquired above and cancels the
        // timer so its thread ends.
        timer.schedule(task, 5000);
    }
}
