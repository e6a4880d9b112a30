package com.jaldalor.salati.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jaldalor.salati.services.DailyDuaaReceiver;
import com.jaldalor.salati.services.DailyQuranReceiver;
import com.jaldalor.salati.services.FridayReceiver;

import java.util.Calendar;

/**
 * Sets the repeating alarms of the reminders. The receivers check their own preference when the
 * alarm fires, so these are always set.
 */
public class NotificationUtils {

    // One request code per reminder, so setting one again replaces it.
    private static final int REQUEST_CODE_JUMMA = 201;
    private static final int REQUEST_CODE_DAILY_QURAN = 202;
    private static final int REQUEST_CODE_DAILY_DUAA = 203;

    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    /**
     * Every Friday at 11:00.
     */
    public void setUpJummaAlarm() {
        setRepeatingAlarm(FridayReceiver.class, REQUEST_CODE_JUMMA, nextTime(Calendar.FRIDAY, 11),
                7 * AlarmManager.INTERVAL_DAY);
    }

    /**
     * Every day at 20:00.
     */
    public void setUpDailyQuranAlarm() {
        setRepeatingAlarm(DailyQuranReceiver.class, REQUEST_CODE_DAILY_QURAN, nextTime(0, 20),
                AlarmManager.INTERVAL_DAY);
    }

    /**
     * Every day at 08:00.
     */
    public void setUpDailyDuaaAlarm() {
        setRepeatingAlarm(DailyDuaaReceiver.class, REQUEST_CODE_DAILY_DUAA, nextTime(0, 8),
                AlarmManager.INTERVAL_DAY);
    }

    /**
     * The first time after now at hour:00, on the given Calendar day of the week (0 for any day).
     */
    private static Calendar nextTime(int dayOfWeek, int hour) {
        Calendar now = Calendar.getInstance();
        Calendar cal = (Calendar) now.clone();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        while (!cal.after(now) || (dayOfWeek != 0 && cal.get(Calendar.DAY_OF_WEEK) != dayOfWeek))
            cal.add(Calendar.DATE, 1);
        return cal;
    }

    private void setRepeatingAlarm(Class<?> receiver, int requestCode, Calendar first, long interval) {
        Intent intent = new Intent(context, receiver);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, first.getTimeInMillis(), interval,
                pendingIntent);
    }
}
