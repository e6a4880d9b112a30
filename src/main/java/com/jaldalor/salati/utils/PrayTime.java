package com.jaldalor.salati.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Computes the prayer times of a day from the sun's position. The sun's declination and the
 * equation of time come from the Julian date; each time is solar noon plus or minus the hour
 * angle at which the sun reaches that prayer's altitude. Times are refined over a few passes,
 * each using the sun's position at the previous estimate.
 */
public class PrayTime {

    // Juristic methods for Asr: shadow factor 1 (Shafii) or 2 (Hanafi).
    private static final int SHAFII = 0;

    // Rules for Fajr and Isha at high latitudes.
    private static final int NONE = 0;
    private static final int MIDNIGHT = 1;
    private static final int ONE_SEVENTH = 2;
    private static final int ANGLE_BASED = 3;

    // Time formats: 24h, 12h with am/pm, 12h without suffix.
    private static final int TIME_24 = 0;
    private static final int TIME_12 = 1;

    private static final String INVALID_TIME = "-----";

    // Sun altitude at sunrise and sunset: refraction plus the sun's half diameter.
    private static final double SUNSET_ANGLE = 0.833;

    /**
     * One row per method index: Fajr angle, Maghrib angle (0 means at sunset), Isha angle, and
     * 1 when the Isha value is minutes after Maghrib instead of an angle.
     */
    private static final double[][] METHODS = {
            {16, 4, 14, 0},       // 0 Jafari
            {18, 0, 18, 0},       // 1 Karachi
            {15, 0, 15, 0},       // 2 ISNA
            {18, 0, 17, 0},       // 3 MWL
            {18.5, 0, 90, 1},     // 4 Makkah
            {19.5, 0, 17.5, 0},   // 5 Egypt
            {17.7, 4.5, 14, 0}    // 6 Tehran
    };

    private int calcMethod = 0;
    private int asrJuristic = SHAFII;
    private int adjustHighLats = NONE;
    private int timeFormat = TIME_24;
    private int[] offsets = new int[7];

    private double latitude;
    private double longitude;
    private double julianDate;

    public void setCalcMethod(int calcMethod) {
        this.calcMethod = calcMethod;
    }

    public void setAsrJuristic(int asrJuristic) {
        this.asrJuristic = asrJuristic;
    }

    public void setAdjustHighLats(int adjustHighLats) {
        this.adjustHighLats = adjustHighLats;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public int getShafii() {
        return SHAFII;
    }

    public int getNone() {
        return NONE;
    }

    /**
     * Minutes added to each of the seven times, in the order of getPrayerTimes.
     */
    public void tune(int[] offsets) {
        this.offsets = offsets.clone();
    }

    /**
     * Formatted times of Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib and Isha for the calendar's
     * day, at a place given in degrees (east and north positive) and a time zone in hours.
     */
    public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude,
                                            double tZone) {
        this.latitude = latitude;
        this.longitude = longitude;
        julianDate = julianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH));

        double[] method = METHODS[calcMethod];
        // Times are kept in UT hours; the first guesses are local solar times.
        double[] times = {5, 6, 12, 13, 18, 18, 18};
        for (int i = 0; i < times.length; i++)
            times[i] -= longitude / 15;

        for (int pass = 0; pass < 3; pass++) {
            times[0] = sunTime(times[0], method[0], true);
            times[1] = sunTime(times[1], SUNSET_ANGLE, true);
            times[2] = noon(times[2]);
            times[3] = asrTime(times[3]);
            times[4] = sunTime(times[4], SUNSET_ANGLE, false);
            times[5] = method[1] == 0 ? times[4] : sunTime(times[5], method[1], false);
            if (method[3] == 0)
                times[6] = sunTime(times[6], method[2], false);
        }
        if (method[3] == 1)
            times[6] = times[5] + method[2] / 60;

        if (adjustHighLats != NONE)
            adjustHighLatTimes(times, method);

        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < times.length; i++)
            result.add(formatTime(times[i] + tZone + offsets[i] / 60.0));
        return result;
    }

    /**
     * Where Fajr, Maghrib or Isha fall too far into the night (or never happen), they are moved
     * to a portion of the night from sunrise or sunset.
     */
    private void adjustHighLatTimes(double[] times, double[] method) {
        double night = 24 - (times[4] - times[1]);

        double fajrLimit = nightPortion(method[0]) * night;
        if (Double.isNaN(times[0]) || times[1] - times[0] > fajrLimit)
            times[0] = times[1] - fajrLimit;

        if (method[1] != 0) {
            double maghribLimit = nightPortion(method[1]) * night;
            if (Double.isNaN(times[5]) || times[5] - times[4] > maghribLimit)
                times[5] = times[4] + maghribLimit;
        }

        if (method[3] == 0) {
            double ishaLimit = nightPortion(method[2]) * night;
            if (Double.isNaN(times[6]) || times[6] - times[4] > ishaLimit)
                times[6] = times[4] + ishaLimit;
        }
    }

    private double nightPortion(double angle) {
        if (adjustHighLats == MIDNIGHT)
            return 1.0 / 2;
        if (adjustHighLats == ONE_SEVENTH)
            return 1.0 / 7;
        return angle / 60;
    }

    /**
     * Solar noon in UT hours on the day, with the sun's position taken at the given UT hour.
     */
    private double noon(double time) {
        return 12 - longitude / 15 - sunPosition(time)[1];
    }

    /**
     * UT hour at which the sun is the given angle below the horizon, before noon when rising.
     */
    private double sunTime(double time, double angle, boolean rising) {
        double angleHours = hourAngle(-angle, sunPosition(time)[0]);
        return rising ? noon(time) - angleHours : noon(time) + angleHours;
    }

    /**
     * UT hour of Asr: an object's shadow equals its noon shadow plus the shadow factor times its
     * length.
     */
    private double asrTime(double time) {
        double declination = sunPosition(time)[0];
        double factor = asrJuristic == SHAFII ? 1 : 2;
        double altitude = Math.toDegrees(Math.atan(1
                / (factor + Math.tan(Math.toRadians(Math.abs(latitude - declination))))));
        return noon(time) + hourAngle(altitude, declination);
    }

    /**
     * Hours between noon and the moment the sun is at the given altitude, or NaN when it never
     * gets there that day.
     */
    private double hourAngle(double altitude, double declination) {
        double lat = Math.toRadians(latitude);
        double dec = Math.toRadians(declination);
        double cos = (Math.sin(Math.toRadians(altitude)) - Math.sin(lat) * Math.sin(dec))
                / (Math.cos(lat) * Math.cos(dec));
        return Math.toDegrees(Math.acos(cos)) / 15;
    }

    /**
     * Declination (degrees) and equation of time (hours) at a UT hour of the day.
     */
    private double[] sunPosition(double time) {
        double d = julianDate + time / 24 - 2451545.0;
        double meanAnomaly = Math.toRadians(357.529 + 0.98560028 * d);
        double meanLongitude = 280.459 + 0.98564736 * d;
        double eclipticLongitude = Math.toRadians(meanLongitude + 1.915 * Math.sin(meanAnomaly)
                + 0.020 * Math.sin(2 * meanAnomaly));
        double obliquity = Math.toRadians(23.439 - 0.00000036 * d);

        double declination = Math.toDegrees(Math.asin(Math.sin(obliquity)
                * Math.sin(eclipticLongitude)));
        double rightAscension = Math.toDegrees(Math.atan2(Math.cos(obliquity)
                * Math.sin(eclipticLongitude), Math.cos(eclipticLongitude))) / 15;
        double equation = meanLongitude / 15 - rightAscension;
        equation -= 24 * Math.round(equation / 24);
        return new double[]{declination, equation};
    }

    /**
     * Julian date at 0h UT of a Gregorian date.
     */
    private static double julianDate(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int century = year / 100;
        int leap = 2 - century + century / 4;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1))
                + day + leap - 1524.5;
    }

    private String formatTime(double time) {
        if (Double.isNaN(time))
            return INVALID_TIME;
        long minutes = Math.round(time * 60);
        minutes = ((minutes % 1440) + 1440) % 1440;
        int hour = (int) (minutes / 60);
        int minute = (int) (minutes % 60);
        if (timeFormat == TIME_24)
            return String.format(Locale.US, "%02d:%02d", hour, minute);
        String time12 = String.format(Locale.US, "%02d:%02d", (hour + 11) % 12 + 1, minute);
        if (timeFormat == TIME_12)
            return time12 + (hour < 12 ? " am" : " pm");
        return time12;
    }
}
