package com.jaldalor.salati.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jaldalor.salati.models.City;
import com.jaldalor.salati.models.PrayerTime;
import com.jaldalor.salati.services.MyReceiver;
import com.jaldalor.salati.utils.helper.DbHelperPrayer;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Sets the single alarm of the next prayer. The prayer's index (0 Fajr .. 4 Ichae) is stored for
 * PrayerAlarmService, and MyReceiver is woken at its time.
 */
public class PrayAlarm {

    // One request code, so each new alarm replaces the pending one.
    private static final int REQUEST_CODE_PRAYER = 200;

    // Computed slots of the five listed prayers (Sunrise and Sunset are skipped).
    private static final int[] LISTED_SLOTS = {0, 2, 3, 5, 6};

    private final Context context;
    private final PreferencesManager preferencesManager;

    public PrayAlarm(Context context) {
        this.context = context;
        this.preferencesManager = new PreferencesManager(context);
    }

    /**
     * Computes today's times for the stored city and sets the alarm of the next one.
     */
    public void getNextPrayerAlarm() {
        City city = new DbHelperPrayer(context).getLocationBD();
        ArrayList<String> allTimes = computeTimes(city, Calendar.getInstance());
        ArrayList<String> times = new ArrayList<String>();
        for (int slot : LISTED_SLOTS)
            times.add(allTimes.get(slot));
        setNextAlarm(times, city);
    }

    /**
     * Sets the alarm of the next prayer from the Prayer tab's five computed entries of today.
     */
    public void getDateFromTime(ArrayList<PrayerTime> list) {
        ArrayList<String> times = new ArrayList<String>();
        for (PrayerTime prayerTime : list)
            times.add(prayerTime.getPrayerTime());
        setNextAlarm(times, null);
    }

    /**
     * Picks the first listed time later than now, or tomorrow's Fajr when none is left. The city
     * is only read when tomorrow's Fajr is needed and none was given.
     */
    private void setNextAlarm(ArrayList<String> times, City city) {
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < times.size(); i++) {
            Calendar prayerCal = toCalendar(times.get(i), i, 0);
            if (prayerCal != null && prayerCal.after(now)) {
                setAlarm(i, prayerCal);
                return;
            }
        }

        if (city == null)
            city = new DbHelperPrayer(context).getLocationBD();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Calendar fajrCal = toCalendar(computeTimes(city, tomorrow).get(0), 0, 1);
        if (fajrCal != null)
            setAlarm(0, fajrCal);
    }

    /**
     * The seven times of the given day, computed with the same settings as the Prayer tab.
     */
    private ArrayList<String> computeTimes(City city, Calendar cal) {
        PrayTime prayers = new PrayTime();
        if (preferencesManager.isCustomPrayerSettings()) {
            prayers.setCalcMethod(Integer.parseInt(preferencesManager.getDefaultOrganizationMethod()));
            prayers.setAsrJuristic(Integer.parseInt(preferencesManager.getDefaultJuristicMethod()));
            prayers.setAdjustHighLats(Integer.parseInt(preferencesManager.getDefaultAdjustHighLats()));
        } else {
            prayers.setCalcMethod(city.getMethod());
            prayers.setAsrJuristic(prayers.getShafii());
            prayers.setAdjustHighLats(prayers.getNone());
        }
        prayers.setTimeFormat(Integer.parseInt(preferencesManager.getDefaultTimeFormat()));
        prayers.tune(new int[]{preferencesManager.getOffsetFajr(), 0, preferencesManager.getOffsetDohr(),
                preferencesManager.getOffsetAsr(), 0, preferencesManager.getOffsetMaghrib(),
                preferencesManager.getOffsetIchae()});

        // Whole hours of daylight saving time, plus one more hour when the DST setting is on.
        double tZone = city.getTimeZone() + cal.get(Calendar.DST_OFFSET) / (60 * 60 * 1000);
        if (preferencesManager.isDefaultDstSettings())
            tZone += 1;

        return prayers.getPrayerTimes(cal, city.getLatitude(), city.getLongitude(), tZone);
    }

    /**
     * The time of listed prayer "position", dayOffset days from today, or null when it cannot be
     * read (such as "-----"). In format "2" position 0 is AM, position 1 is PM below "11" and
     * the others PM, as in the Prayer tab (12 then stays noon and a PM "12" is past midnight); in
     * format "1" the am/pm suffix decides.
     */
    private Calendar toCalendar(String time, int position, int dayOffset) {
        int hour;
        int minute;
        try {
            hour = Integer.parseInt(time.substring(0, 2));
            minute = Integer.parseInt(time.substring(3, 5));
        } catch (RuntimeException e) {
            return null;
        }

        String timeFormat = preferencesManager.getDefaultTimeFormat();
        if (timeFormat.equals("2"))
            hour = hour + (position > 1 || (position == 1 && hour < 11) ? 12 : 0);
        else if (timeFormat.equals("1"))
            hour = hour % 12 + (time.endsWith("pm") ? 12 : 0);

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, dayOffset);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private void setAlarm(int prayerIndex, Calendar time) {
        preferencesManager.setNextAlarmPrayer(prayerIndex);

        Intent intent = new Intent(context, MyReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_PRAYER,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
    }
}
