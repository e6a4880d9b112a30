/*
 * On any broadcast it receives, schedules the next prayer alarm through PrayAlarm and then sets up
 * the Jumma, daily Quran and daily duaa alarms through NotificationUtils, in that order. It shows
 * nothing itself.
 */
package com.jaldalor.salati.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jaldalor.salati.utils.NotificationUtils;
import com.jaldalor.salati.utils.PrayAlarm;

public class StartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("StartReceiver", "onReceive");

        PrayAlarm prayerAlarm = new PrayAlarm(context);
        prayerAlarm.getNextPrayerAlarm();

        NotificationUtils notificationUtils = new NotificationUtils(context);
        notificationUtils.setUpJummaAlarm();

        //Set up daily quran alarm
        notificationUtils.setUpDailyQuranAlarm();

        //Set up daily duaa alarm
        notificationUtils.setUpDailyDuaaAlarm();
    }
}
