/*
 * Wraps the app's default SharedPreferences behind typed getters and setters, so callers never
 * handle raw keys or defaults. Settings that a screen shows are looked up through key(), which
 * turns an R.string resource into the stored key. Internal state uses private constant keys: the
 * first-run flag, the per-prayer alarm switches, the pending alarm's prayer index, tasbih progress
 * and the ads counter. Every setter writes with apply(). Choosing a prayer method, juristic method
 * or high-latitude rule also raises the custom flag, which PrayAlarm checks before using those
 * values in place of the city's own method.
 */
package com.jaldalor.salati.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jaldalor.salati.R;

/**
 * Reads and writes every setting in the default SharedPreferences. The settings screens use the
 * same R.string.pref_* keys, so a list shows what is saved here and a switch is read back here.
 * List values are kept as strings, as a ListPreference stores them.
 */
public class PreferencesManager {

    /*
    keys of values that no settings screen shows
    */
    private static final String KEY_FIRST_TIME = "first_time";
    /**
     * Stays false until one of the three method setters runs; within this class only
     * setCustomPrayerSettings can lower it again.
     */
    private static final String KEY_CUSTOM_PRAYER_SETTINGS = "custom_prayer_settings";
    /**
     * The five per-prayer alarm switches default to true, so every prayer rings until it is
     * switched off.
     */
    private static final String KEY_ALARM_FAJR = "alarm_fajr";
    private static final String KEY_ALARM_DOHR = "alarm_dohr";
    private static final String KEY_ALARM_ASR = "alarm_asr";
    private static final String KEY_ALARM_MAGHREB = "alarm_maghreb";
    private static final String KEY_ALARM_ICHAE = "alarm_ichae";
    private static final String KEY_ALARM_ATHAN_INDEX = "alarm_athan_index";
    /**
     * PrayAlarm writes this just before it schedules its alarm, so it names the prayer that the
     * pending alarm belongs to; before any alarm is set the getter returns 0 (Fajr).
     */
    private static final String KEY_NEXT_ALARM_PRAYER = "next_alarm_prayer";
    private static final String KEY_CURRENT_TASBIH = "current_tasbih";
    private static final String KEY_CURRENT_TASBIH_COUNT = "current_tasbih_count";
    private static final String KEY_ADS_COUNTER = "ads_counter";

    /*
    default values, the same as the android:defaultValue of the settings screens
    */
    public static final String DEFAULT_ORGANIZATION_METHOD = "4";
    public static final String DEFAULT_JURISTIC_METHOD = "0";
    public static final String DEFAULT_ADJUST_HIGH_LATS = "0";
    public static final String DEFAULT_TIME_FORMAT = "0";
    public static final String DEFAULT_ALARM_MODE = "1";
    /**
     * With the assets folder from GlobalVariables, this default plays adhan/adhan_makkah.mp3.
     */
    public static final String DEFAULT_ATHAN = "adhan_makkah";
    public static final String DEFAULT_RADIUS_MOSQUE = "5000";
    public static final String DEFAULT_ISLAMIC_DATE = "0";
    public static final String DEFAULT_QURAN_TRANSLATION = "en";

    private final Context context;
    private final SharedPreferences preferences;

    public PreferencesManager(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The resource is resolved on every call, so changing a key string in resources leaves the
     * values saved under the old string unread.
     */
    private String key(int resId) {
        return context.getString(resId);
    }

    private String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    private void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read straight after this already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * SharedPreferences.getInt throws ClassCastException when the key holds another type, so the
     * offset, index and counter keys must only ever be written through putInt.
     */
    private int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /*
    first use and language
    */
    public boolean isFirstTime() {
        // Defaults to true, so a fresh install reads as a first run until setFirstTime(false) is
        // called.
        return getBoolean(KEY_FIRST_TIME, true);
    }

    public void setFirstTime(boolean firstTime) {
        putBoolean(KEY_FIRST_TIME, firstTime);
    }

    /**
     * Language code chosen in the settings, or "" to follow the device.
     */
    public String getDefaultLanguage() {
        return getString(key(R.string.pref_settings_language), "");
    }

    public void setDefaultLanguage(String language) {
        putString(key(R.string.pref_settings_language), language);
    }

    /*
    prayer times
    */

    /**
     * True once a method, juristic method or high-latitude rule was chosen in the settings; the
     * Prayer tab then computes with those instead of the city's own method.
     */
    public boolean isCustomPrayerSettings() {
        return getBoolean(KEY_CUSTOM_PRAYER_SETTINGS, false);
    }

    public void setCustomPrayerSettings(boolean customPrayerSettings) {
        putBoolean(KEY_CUSTOM_PRAYER_SETTINGS, customPrayerSettings);
    }

    public String getDefaultOrganizationMethod() {
        return getString(key(R.string.pref_settings_organization_method), DEFAULT_ORGANIZATION_METHOD);
    }

    public void setDefaultOrganizationMethod(String method) {
        putString(key(R.string.pref_settings_organization_method), method);
        // Raising the flag here means a method picked once keeps overriding the city's own method
        // in every later computation.
        setCustomPrayerSettings(true);
    }

    public String getDefaultJuristicMethod() {
        return getString(key(R.string.pref_settings_juristic_method), DEFAULT_JURISTIC_METHOD);
    }

    public void setDefaultJuristicMethod(String method) {
        putString(key(R.string.pref_settings_juristic_method), method);
        setCustomPrayerSettings(true);
    }

    public String getDefaultAdjustHighLats() {
        return getString(key(R.string.pref_settings_high_lats), DEFAULT_ADJUST_HIGH_LATS);
    }

    public void setDefaultAdjustHighLats(String method) {
        putString(key(R.string.pref_settings_high_lats), method);
        setCustomPrayerSettings(true);
    }

    public String getDefaultTimeFormat() {
        // "1" gives 12-hour times with " am" or " pm" and "2" gives them without a suffix;
        // PrayAlarm.toCalendar uses the same codes to rebuild a 24-hour clock.
        return getString(key(R.string.pref_settings_time_format), DEFAULT_TIME_FORMAT);
    }

    public void setDefaultTimeFormat(String format) {
        putString(key(R.string.pref_settings_time_format), format);
    }

    /*
    offsets in minutes, one per listed prayer
    */
    public int getOffsetFajr() {
        // PrayAlarm places the five offsets in slots 0, 2, 3, 5 and 6 of PrayTime.tune, so Sunrise
        // and Sunset never shift. For example, -2 moves a 05:10 Fajr to 05:08.
        return getInt(key(R.string.pref_settings_prayer_offset_fajr), 0);
    }

    public void setOffsetFajr(int offset) {
        putInt(key(R.string.pref_settings_prayer_offset_fajr), offset);
    }

    public int getOffsetDohr() {
        return getInt(key(R.string.pref_settings_prayer_offset_dohr), 0);
    }

    public void setOffsetDohr(int offset) {
        putInt(key(R.string.pref_settings_prayer_offset_dohr), offset);
    }

    public int getOffsetAsr() {
        return getInt(key(R.string.pref_settings_prayer_offset_asr), 0);
    }

    public void setOffsetAsr(int offset) {
        putInt(key(R.string.pref_settings_prayer_offset_asr), offset);
    }

    public int getOffsetMaghrib() {
        return getInt(key(R.string.pref_settings_prayer_offset_maghrib), 0);
    }

    public void setOffsetMaghrib(int offset) {
        putInt(key(R.string.pref_settings_prayer_offset_maghrib), offset);
    }

    public int getOffsetIchae() {
        return getInt(key(R.string.pref_settings_prayer_offset_ichae), 0);
    }

    public void setOffsetIchae(int offset) {
        putInt(key(R.string.pref_settings_prayer_offset_ichae), offset);
    }

    /*
    alarm of each prayer
    */
    public boolean isAlarmFajrEnable() {
        return getBoolean(KEY_ALARM_FAJR, true);
    }

    public void setAlarmFajr(boolean enabled) {
        putBoolean(KEY_ALARM_FAJR, enabled);
    }

    public boolean isAlarmDohrEnable() {
        return getBoolean(KEY_ALARM_DOHR, true);
    }

    public void setAlarmDohr(boolean enabled) {
        putBoolean(KEY_ALARM_DOHR, enabled);
    }

    public boolean isAlarmAsrEnable() {
        return getBoolean(KEY_ALARM_ASR, true);
    }

    public void setAlarmAsr(boolean enabled) {
        putBoolean(KEY_ALARM_ASR, enabled);
    }

    public boolean isAlarmMaghrebEnable() {
        return getBoolean(KEY_ALARM_MAGHREB, true);
    }

    public void setAlarmMaghreb(boolean enabled) {
        putBoolean(KEY_ALARM_MAGHREB, enabled);
    }

    public boolean isAlarmIchaeEnable() {
        return getBoolean(KEY_ALARM_ICHAE, true);
    }

    public void setAlarmIchae(boolean enabled) {
        putBoolean(KEY_ALARM_ICHAE, enabled);
    }

    /**
     * Index (0 Fajr .. 4 Ichae) of the prayer the pending alarm is set for.
     */
    public int getNextAlarmPrayer() {
        return getInt(KEY_NEXT_ALARM_PRAYER, 0);
    }

    public void setNextAlarmPrayer(int prayerIndex) {
        putInt(KEY_NEXT_ALARM_PRAYER, prayerIndex);
    }

    /*
    alarm settings
    */

    /**
     * "0" posts a notification, "1" opens the adhan dialog.
     */
    public String getAlarmMode() {
        return getString(key(R.string.pref_settings_alarm_mode), DEFAULT_ALARM_MODE);
    }

    public void setAlarmMode(String mode) {
        putString(key(R.string.pref_settings_alarm_mode), mode);
    }

    /**
     * Asset name (an entry of sounds_entryValues) of the adhan played by the alarm.
     */
    public String getSelectedAlarmAthan() {
        return getString(key(R.string.pref_settings_alarm_azan), DEFAULT_ATHAN);
    }

    public void setSelectedAlarmAthan(String athan) {
        putString(key(R.string.pref_settings_alarm_azan), athan);
    }

    public int getSelectedAlarmAthanIndex() {
        // setSelectedAlarmAthan leaves this index untouched, so a caller that changes the sound
        // must update both values itself.
        return getInt(KEY_ALARM_ATHAN_INDEX, 0);
    }

    public void setSelectedAlarmAthanIndex(int index) {
        putInt(KEY_ALARM_ATHAN_INDEX, index);
    }

    /*
    localisation
    */

    /**
     * Search radius of the mosques in metres.
     */
    public String getDefaultRadiusMosque() {
        // Kept as a string such as "5000", as a list preference stores it, so it must parse as a
        // whole number of metres.
        return getString(key(R.string.pref_settings_radius_mosque), DEFAULT_RADIUS_MOSQUE);
    }

    /**
     * True when one hour of daylight saving time is added to the city's time zone.
     */
    public boolean isDefaultDstSettings() {
        // PrayAlarm adds this hour on top of the calendar's own DST_OFFSET. A city at +1 during
        // summer time, with this switch on, is computed at +3.
        return getBoolean(key(R.string.pref_settings_dst), false);
    }

    /**
     * Days added to the Hijri date, from "-2" to "2".
     */
    public String getSettingIslamicDate() {
        return getString(key(R.string.pref_settings_islamic_date), DEFAULT_ISLAMIC_DATE);
    }

    /*
    Quran
    */
    public boolean isQuranTranslation() {
        return getBoolean(key(R.string.pref_settings_quran_translation), true);
    }

    public String getSelectedQuranTranslation() {
        return getString(key(R.string.pref_settings_quran_selected_translation), DEFAULT_QURAN_TRANSLATION);
    }

    public void setSelectedQuranTranslation(String translation) {
        putString(key(R.string.pref_settings_quran_selected_translation), translation);
    }

    /*
    reminders
    */
    public boolean getReminderJumma() {
        // Each reminder defaults to on; NotificationUtils sets its alarm whatever this value is.
        return getBoolean(key(R.string.pref_settings_reminder_jumma), true);
    }

    public boolean getReminderDailyQuran() {
        return getBoolean(key(R.string.pref_settings_reminder_daily_quran), true);
    }

    public boolean getReminderDailyDuaa() {
        return getBoolean(key(R.string.pref_settings_reminder_daily_duaa), true);
    }

    /*
    tasbih
    */
    public int getCurrentTasbih() {
        // The chosen dhikr index and its running count are stored separately, so setting a new
        // index does not reset the count.
        return getInt(KEY_CURRENT_TASBIH, 0);
    }

    public void setCurrentTasbih(int index) {
        putInt(KEY_CURRENT_TASBIH, index);
    }

    public int getCurrentTasbihCount() {
        return getInt(KEY_CURRENT_TASBIH_COUNT, 0);
    }

    public void setCurrentTasbihCount(int count) {
        putInt(KEY_CURRENT_TASBIH_COUNT, count);
    }

    /*
    ads
    */

    /**
     * Counts the screens that may show an interstitial.
     */
    public int getAdsCounter() {
        return getInt(KEY_ADS_COUNTER, 0);
    }

    /**
     * The counter is stored as given: there is no wrap or upper limit here, and any reset to zero
     * is up to the caller.
     */
    public void setAdsCounter(int counter) {
        putInt(KEY_ADS_COUNTER, counter);
    }
}
