/*
 * Pairs a prayer's name with its time, kept as an unparsed string, plus a flag for whether an
 * alarm applies.
 */
package com.jaldalor.salati.models;

/**
 * Model to store prayers time
 */

public class PrayerTime {

    /**
     * Starts true, so objects from the no-argument constructor count as alarmed until
     * setIsAlarm(false) is called.
     */
    private boolean isAlarm = true;
    private String prayerName;
    /**
     * Stored as text; nothing here validates or parses its format.
     */
    private String prayerTime;

    public PrayerTime() {

    }

    public PrayerTime(String prayerName, String prayerTime, boolean isAlarm) {
        this.prayerName = prayerName;
        this.prayerTime = prayerTime;
        this.isAlarm = isAlarm;
    }

    public String getPrayerName() {
        return prayerName;
    }

    public void setPrayerName(String prayerName) {
        this.prayerName = prayerName;
    }

    public String getPrayerTime() {
        return prayerTime;
    }

    public void setPrayerTime(String prayerTime) {
        this.prayerTime = prayerTime;
    }

    public boolean isAlarm() {
        return isAlarm;
    }

    public void setIsAlarm(boolean isAlarm) {
        this.isAlarm = isAlarm;
    }

    @Override
    public String toString() {
        return "PrayerTime{" +
                "prayerName='" + prayerName + '\'' +
                ", prayerTime='" + prayerTime + '\'' +
                ", isAlarm=" + isAlarm +
                '}';
    }
}
