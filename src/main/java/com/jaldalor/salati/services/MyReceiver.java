/*
 * Relays each broadcast it receives to PrayerAlarmService by starting it. The broadcast's action
 * and extras are not passed on, so the service works only from stored preferences.
 */
package com.jaldalor.salati.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {

    /* (non-Javadoc) Prend les messages broadcaster et lance l'alrme du service.*/
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("MyReceiver", "on receive");

        Intent intentService = new Intent(context, PrayerAlarmService.class);
        context.startService(intentService);

    }

}
