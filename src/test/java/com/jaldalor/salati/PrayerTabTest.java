/*
 * Checks the prayer tab and the settings screens that feed it through the UI, and PrayTime
 * directly, against reference values the test works out itself. UI tests pin the default time zone
 * so the local clock reads a chosen minute, launch the app, and read times from list rows 0 to 4
 * (Fajr, Dhuhr, Asr, Maghrib, Isha). Offsets and alarm flags are seeded and read back through
 * PreferencesManager. Calculation tests give PrayTime a cleared Calendar and compare its times
 * with a small sun model solved by bisection, allowing 0.6 minute; a tabular Hijri calendar checks
 * the shown Islamic date.
 */
package com.jaldalor.salati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalor.salati.activities.MainActivity;
import com.jaldalor.salati.dialogs.OffsetPrayerDialogActivity;
import com.jaldalor.salati.settings.PreferencesPrayerTime;
import com.jaldalor.salati.settings.PreferencesPrayerTimeOffset;
import com.jaldalor.salati.utils.GlobalVariables;
import com.jaldalor.salati.utils.PrayTime;
import com.jaldalor.salati.utils.PreferencesManager;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Duration;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Prayer tab (times, alarm toggle, offsets, share), and PrayTime against an independent sun model. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTabTest extends AppTestBase {

    /**
     * Latitude then longitude; MECCA is the location the tab shows on first run, PARIS feeds the
     * direct PrayTime checks.
     */
    private static final double[] MECCA = {21.42667, 39.82611}, PARIS = {48.8566, 2.3522};
    private PreferencesManager prefs;

    @Before
    public void setUp() {
        // Used both to seed preferences and to read back what the screens stored.
        prefs = new PreferencesManager(app);
    }


    @Test
    public void firstRunShowsMeccaDatesTimesNextPrayerAndArrowsBrowseDays() {
        // 14:00 local time: after Dhuhr and before Asr at Mecca, so Asr is next.
        ZoneId here = pinClock(14 * 60);
        // Islamic-date preference "1"; assertDay expects the Hijri date computed for the following
        // civil day.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_settings_islamic_date), "1").commit();
        MainActivity main = launchApp();
        ListView list = prayerList(main);
        LocalDate today = LocalDate.now(here);
        assertEquals("Mecca, Saudi Arabia", text(main, R.id.tv_prayer_location));
        assertDay(main, today);
        assertEquals(minutes(time(list, 3)) + 90, minutes(time(list, 4))); // the city's method: Makkah
        // Expected countdown is Asr in seconds of the day minus now, e.g. Asr 15:27 at 14:00:30
        // gives 55620 - 50430 = 5190 s.
        assertNext(main, "Asr", time(list, 2), minutes(time(list, 2)) * 60 - LocalTime.now(here).toSecondOfDay());

        // The arrows step the shown day back and forth; dates and Dhuhr are checked for each.
        main.findViewById(R.id.btn_left).performClick();
        idle();
        assertDay(main, today.minusDays(1));
        main.findViewById(R.id.btn_right).performClick();
        idle();
        assertDay(main, today);
    }

    @Test
    public void afterIshaTheNextPrayerIsTomorrowsFajr() {
        // 23:30 is after Isha at Mecca, so the next prayer is Fajr the following day.
        ZoneId here = pinClock(23 * 60 + 30);
        MainActivity main = launchApp();
        String fajr = time(prayerList(main), 0);
        // Tomorrow's Fajr is taken as today's minute plus 86400 s; the day-to-day shift stays
        // inside assertNext's tolerance.
        assertNext(main, "Fajr", fajr, minutes(fajr) * 60 + 86400 - LocalTime.now(here).toSecondOfDay());
    }

    @Test
    public void formatWithoutSuffixReadsDhuhrAfterOneAsAfternoonAndTheCountdownEndsWithTheScreen() {
        // 12:40 falls before Dhuhr, which the DST setting moves to about 13:17.
        ZoneId here = pinClock(12 * 60 + 40);
        // Format "2" shows hh:mm with no am/pm.
        prefs.setDefaultTimeFormat("2");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_settings_dst), true).commit(); // Dhuhr about 13:17
        MainActivity main = launchApp();
        String dhuhr = time(prayerList(main), 1);
        // Without a suffix the afternoon Dhuhr reads "01:…", which minutes() takes as morning,
        // hence the +720 below.
        assertTrue(dhuhr, dhuhr.startsWith("01:"));
        assertNext(main, "Dhuhr", dhuhr, (minutes(dhuhr) + 720) * 60 - LocalTime.now(here).toSecondOfDay());

        TextView rest = (TextView) main.findViewById(R.id.tv_next_prayer_rest);
        // The screen is torn down while the test still holds its countdown view.
        mainScreen.pause().stop().destroy();
        String left = rest.getText().toString();
        // Three seconds on the main looper; any countdown still scheduled would have changed the
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("no tick after the screen is gone", left, rest.getText().toString());
    }

    @Test
    public void soundIconTogglesAlarmsAndTheChoiceSurvivesANewScreen() {
        ListView list = prayerList(launchApp());
        // Rows 1 and 3 are Dhuhr and Maghrib; one tap each turns their alarm off, leaving Asr on.
        row(list, 1, R.id.iv_prayer_alarm).performClick();
        row(list, 3, R.id.iv_prayer_alarm).performClick();
        assertTrue(!prefs.isAlarmDohrEnable() && !prefs.isAlarmMaghrebEnable() && prefs.isAlarmAsrEnable());

        // A second launch builds new views, so the icons must come from the stored flags: odd rows
        // off, even rows on.
        list = prayerList(launchApp());
        for (int i = 0; i < 5; i++)
            assertEquals("row " + i, i % 2 == 1 ? R.drawable.ic_sound_off : R.drawable.ic_sound_on, icon(list, i));
        // Tapping again turns Dhuhr back on and swaps its icon.
        row(list, 1, R.id.iv_prayer_alarm).performClick();
        assertTrue(prefs.isAlarmDohrEnable());
        assertEquals(R.drawable.ic_sound_on, icon(list, 1));
    }

    @Test
    public void offsetDialogFromARowClampsStoresOnValidateAndNothingOnCancel() {
        MainActivity main = launchApp();
        String asr = time(prayerList(main), 2);
        // Tapping the time text starts the offset dialog for a result; offsetDialog checks its
        // name and "0 min".
        row(prayerList(main), 2, R.id.tv_prayer_time).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        OffsetPrayerDialogActivity dialog = offsetDialog(started, "Asr", "0 min");
        // 61 presses from 0 stop at 60; 125 presses down from 60 would reach -65 but stop at -60;
        // 65 up from -60 give 5.
        press(dialog, R.id.btn_plus, 61);
        assertEquals("60 min", text(dialog, R.id.prayer_time_adjust));
        press(dialog, R.id.btn_moins, 125);
        assertEquals("-60 min", text(dialog, R.id.prayer_time_adjust));
        press(dialog, R.id.btn_plus, 65);
        // Validate stores the offset itself, before the caller gets any result.
        press(dialog, R.id.popup_btn_validate, 1);
        assertEquals(5, prefs.getOffsetAsr());
        // Hands the dialog's result to the main screen, which must recompute Asr; parsing the
        // shown time relies on the default 24-hour format.
        shadowOf(main).receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
        assertEquals(LocalTime.parse(asr).plusMinutes(5).toString(), time(prayerList(main), 2));

        // The settings icon on the row opens the same dialog, now showing the stored 5 min.
        row(prayerList(main), 2, R.id.iv_prayer_time_setting).performClick();
        dialog = offsetDialog(shadowOf(main).getNextStartedActivityForResult(), "Asr", "5 min");
        press(dialog, R.id.btn_plus, 3);
        // Cancel finishes with RESULT_CANCELED and the three presses are not stored.
        press(dialog, R.id.popup_btn_cancel, 1);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertEquals(5, prefs.getOffsetAsr());
    }

    @Test
    public void settingsOffsetsScreenShowsAndEditsTheSameValues() {
        // Seeded through the manager, so the settings screen must read the same store.
        prefs.setOffsetFajr(-7);
        PreferencesPrayerTime settings = buildActivity(PreferencesPrayerTime.class).setup().get();
        // Opening the offsets entry starts PreferencesPrayerTimeOffset, which is built from that
        // intent.
        tap(settings, R.string.pref_settings_prayer_offset);
        PreferencesPrayerTimeOffset offsets = buildActivity(PreferencesPrayerTimeOffset.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("-7 min", summary(offsets, R.string.pref_settings_prayer_offset_fajr));
        tap(offsets, R.string.pref_settings_prayer_offset_fajr);
        IntentForResult started = shadowOf(offsets).getNextStartedActivityForResult();
        OffsetPrayerDialogActivity dialog = offsetDialog(started, "Fajr", "-7 min");
        // -7 plus 10 presses gives 3, written on validate.
        press(dialog, R.id.btn_plus, 10);
        press(dialog, R.id.popup_btn_validate, 1);
        assertEquals(3, prefs.getOffsetFajr());
        // The returned result must refresh the summary to "3 min".
        shadowOf(offsets).receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals("3 min", summary(offsets, R.string.pref_settings_prayer_offset_fajr));
    }

    @Test
    public void methodJuristicHighLatAndFormatChosenInSettingsDriveThePrayerTab() {
        ZoneId here = pinClock(14 * 60);
        PreferencesPrayerTime settings = buildActivity(PreferencesPrayerTime.class).setup().get();
        int[] keys = {R.string.pref_settings_organization_method, R.string.pref_settings_juristic_method,
                R.string.pref_settings_high_lats, R.string.pref_settings_time_format};
        int[] items = {2, 1, 2, 1}; // ISNA, Hanafi, one seventh, 12 hours with am/pm
        // Each tap opens a list dialog; clicking the item at that index stores the choice.
        for (int i = 0; i < 4; i++) {
            tap(settings, keys[i]);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items[i]);
            idle();
        }
        assertEquals("12 hours (01:30 pm)", summary(settings, R.string.pref_settings_time_format));

        MainActivity main = launchApp();
        ListView list = prayerList(main);
        LocalDate day = LocalDate.now(here);
        // ISNA Fajr is the sun 15 degrees below the horizon; Mecca is UTC+3.
        near("ISNA fajr", when(day, MECCA, 3, -15, true), time(list, 0));
        // Hanafi Asr: the shadow equals twice the object's length plus the noon shadow.
        near("Hanafi asr", when(day, MECCA, 3, asrAltitude(2, day, MECCA), false), time(list, 2));
        assertTrue(time(list, 2), time(list, 2).endsWith(" pm"));
        assertNext(main, "Asr", time(list, 2), minutes(time(list, 2)) * 60 - LocalTime.now(here).toSecondOfDay());

        // The broadcast makes the tab show a dialog listing the active method, Asr rule and
        // high-latitude rule.
        app.sendBroadcast(new Intent(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION)); // as a city pick does
        idle();
        String info = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(info, info.contains("Method: Islamic Society of North America (ISNA)\nAsr: Hanafi\n"
                + "High latitudes: One seventh of the night"));
    }

    @Test
    public void shareMenuItemSendsTheStoreLinkInAPlainTextChooser() {
        MainActivity main = launchApp();
        // The share item starts a chooser wrapping a plain-text ACTION_SEND.
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("http://play.google.com/store/apps/details?id=com.jaldalor.salati",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void methodAnglesAsrFactorsAndNoonMatchTheSun() {
        // per method index: Fajr angle, Maghrib angle (0: at sunset), Isha angle (< 0: minutes after Maghrib)
        double[][] angles = {{16, 4, 14}, {18, 0, 18}, {15, 0, 15}, {18, 0, 17}, {18.5, 0, -90},
                {19.5, 0, 17.5}, {17.7, 4.5, 14}};
        // Order matches R.array.calculationMethodList, so index m is also the setCalcMethod value;
        // the contains check ties the two.
        String[] names = {"Jafari", "Karachi", "ISNA", "MWL", "Makkah", "Egypt", "Tehran"};
        String[] list = app.getResources().getStringArray(R.array.calculationMethodList);
        LocalDate day = LocalDate.of(2024, 11, 3); // equation of time near +16 min
        for (int m = 0; m < names.length; m++) {
            assertTrue(list[m], list[m].contains(names[m]));
            PrayTime prayTime = new PrayTime();
            prayTime.setCalcMethod(m);
            prayTime.setAsrJuristic(m % 2); // Shafii, Hanafi: shadow factor 1, 2
            // Paris at UTC+1; list indices 0, 2, 3, 5 and 6 are Fajr, Dhuhr, Asr, Maghrib and
            // Isha; 1 and 4 are not checked here.
            List<String> t = compute(prayTime, day, PARIS, 1);
            double[] a = angles[m];
            near(names[m] + " fajr", when(day, PARIS, 1, -a[0], true), t.get(0));
            near("dhuhr", noon(day, PARIS[1], 1), t.get(2));
            // m % 2 + 1 turns juristic index 0 or 1 into shadow factor 1 or 2.
            near("asr " + m % 2, when(day, PARIS, 1, asrAltitude(m % 2 + 1, day, PARIS), false), t.get(3));
            near(names[m] + " maghrib", when(day, PARIS, 1, a[1] == 0 ? -0.833 : -a[1], false), t.get(5)); // 0.833: sunset
            // A negative Isha entry means minutes after Maghrib: Makkah's -90 gives Maghrib + 90.
            near(names[m] + " isha", a[2] < 0 ? minutes(t.get(5)) - a[2] : when(day, PARIS, 1, -a[2], false), t.get(6));
        }
    }

    @Test
    public void highLatitudeRulesPutFajrAndIshaAPortionOfTheNightFromSunriseAndSunset() {
        double[] oslo = {59.9139, 10.7522}; // MWL (18 and 17 degrees), UTC+2
        LocalDate day = LocalDate.of(2024, 6, 21); // the sun never gets 17 degrees down
        PrayTime prayTime = new PrayTime();
        prayTime.setCalcMethod(3);
        // Before any rule is set, Fajr comes back as "-----" because the 18-degree depression is
        // never reached.
        assertEquals("-----", compute(prayTime, day, oslo, 2).get(0));
        // Sunrise and sunset from the sun model; the night runs 1440 - set + rise minutes, from
        // sunset to the next sunrise.
        double rise = when(day, oslo, 2, -0.833, true), set = when(day, oslo, 2, -0.833, false);
        // Rule 1 takes half the night, rule 2 a seventh, rule 3 the angle over 60; e.g. a
        // 300-minute night under rule 2 puts Fajr about 42.9 minutes before sunrise.
        double[][] portions = {{0.5, 0.5}, {1 / 7.0, 1 / 7.0}, {18 / 60.0, 17 / 60.0}}; // rules 1, 2, 3
        for (int rule = 1; rule <= 3; rule++) {
            prayTime.setAdjustHighLats(rule);
            List<String> t = compute(prayTime, day, oslo, 2);
            near("fajr, rule " + rule, rise - portions[rule - 1][0] * (1440 - set + rise), t.get(0));
            near("isha, rule " + rule, set + portions[rule - 1][1] * (1440 - set + rise), t.get(6));
        }
    }

    @Test
    public void tuneShiftsEachTimeAndTheFormatFollowsTheSetting() {
        LocalDate day = LocalDate.of(2024, 3, 20);
        // Untuned times in the default format, parsed below as HH:mm.
        List<String> base = compute(new PrayTime(), day, MECCA, 3);
        int[] tune = {-60, 5, 0, 60, -1, 2, 240}; // Isha moves past midnight
        String[] patterns = {"HH:mm", "hh:mm a", "hh:mm"};
        // Formats 0, 1 and 2 are 24-hour, 12-hour with am/pm and 12-hour bare; the expected string
        // lowercases am/pm.
        for (int format = 0; format < 3; format++) {
            PrayTime prayTime = new PrayTime();
            prayTime.tune(tune);
            prayTime.setTimeFormat(format);
            List<String> t = compute(prayTime, day, MECCA, 3);
            // LocalTime.plusMinutes wraps past midnight, so the tuned Isha must wrap the same way.
            for (int i = 0; i < 7; i++)
                assertEquals(LocalTime.parse(base.get(i)).plusMinutes(tune[i])
                        .format(DateTimeFormatter.ofPattern(patterns[format], Locale.US)).toLowerCase(Locale.US), t.get(i));
        }
    }

    /** Pins the device zone to a GMT offset under which the clock now reads about that minute. */
    private static ZoneId pinClock(int minuteOfDay) {
        // currentTimeMillis / 60000 is whole minutes since the epoch, whose value mod 1440 is the
        // UTC minute of day; the wanted minute minus that is the zone offset.
        int off = (int) Math.floorMod(minuteOfDay - System.currentTimeMillis() / 60000, 1440L);
        // Folds into (-720, 720]: wanting 14:00 at 22:00 UTC gives floorMod(840 - 1320, 1440) =
        // 960, folded to -480, so GMT-08:00.
        off = off > 720 ? off - 1440 : off;
        TimeZone zone = TimeZone.getTimeZone(String.format(Locale.US, "GMT%c%02d:%02d",
                off < 0 ? '-' : '+', Math.abs(off) / 60, Math.abs(off) % 60));
        TimeZone.setDefault(zone);
        // Joda-Time's default is set too, so code on either time API sees the same zone.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
        return zone.toZoneId();
    }

    /** The shown dates (Hijri set one day on) and Dhuhr at Mecca's solar noon. */
    private void assertDay(MainActivity main, LocalDate day) {
        assertEquals(day.format(DateTimeFormatter.ofPattern("EEEE dd MMM yyyy", Locale.US)),
                text(main, R.id.tv_prayer_normal_date));
        // tabular Islamic calendar: civil epoch, 11 leap years in 30
        long n = day.plusDays(1).toEpochDay() + 492148; // days since 1 Muharram 1 AH
        // 10631 days make 30 years (30 × 354 + 11); the year and a 0-based dayOfYear follow from
        // n.
        long year = (30 * n + 10646) / 10631, dayOfYear = n - (year - 1) * 354 - (3 + 11 * year) / 30;
        // Months alternate 30 and 29 days, so month k starts ceil(29.5 k) days into the year;
        // dayOfYear 58 skips month 2 (start 59) and lands in month 1 (start 30), shown as day 29.
        int month = 11;
        while (Math.ceil(29.5 * month) > dayOfYear)
            month--;
        assertEquals(String.format(Locale.US, "%02d %s %d", dayOfYear - (long) Math.ceil(29.5 * month) + 1,
                        app.getResources().getStringArray(R.array.listArabicMonths)[month], year),
                text(main, R.id.tv_prayer_arabic_date).trim());
        // Checks Dhuhr for the same day, so the arrows must move the times as well as the dates.
        near("dhuhr " + day, noon(day, MECCA[1], 3), time(prayerList(main), 1));
    }

    /** Next prayer's name and time, and a countdown of about the given seconds. */
    private static void assertNext(MainActivity main, String name, String time, long seconds) {
        assertEquals(name, text(main, R.id.tv_next_prayer_name));
        assertEquals(time, text(main, R.id.tv_next_prayer_time));
        // Splitting on non-digits turns "01h:02m:05s" into 01, 02, 05, i.e. 3725 s.
        String[] hms = text(main, R.id.tv_next_prayer_rest).split("\\D+"); // 01h:02m:05s
        // Tolerance is 90 s either way.
        assertEquals(seconds, Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]), 90);
    }

    private static OffsetPrayerDialogActivity offsetDialog(IntentForResult started, String name, String value) {
        // Built from the started intent, so the dialog sees the prayer name and current offset.
        OffsetPrayerDialogActivity dialog = buildActivity(OffsetPrayerDialogActivity.class, started.intent).setup().get();
        assertEquals(name, text(dialog, R.id.tv_alert_prayer_name));
        assertEquals(value, text(dialog, R.id.prayer_time_adjust));
        return dialog;
    }

    private static void press(Activity activity, int id, int times) {
        for (int i = 0; i < times; i++)
            activity.findViewById(id).performClick();
    }

    /** Clicks a preference the way its screen's list does. */
    private static void tap(PreferenceActivity activity, int key) {
        // Finds the preference's position in the root adapter by identity and clicks it there, so
        // the preference's own click handling runs.
        PreferenceScreen screen = activity.getPreferenceScreen();
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++)
            if (screen.getRootAdapter().getItem(i) == screen.findPreference(activity.getString(key)))
                screen.onItemClick(null, null, i, 0);
        idle();
    }

    private static String summary(PreferenceActivity activity, int key) {
        return activity.getPreferenceScreen().findPreference(activity.getString(key)).getSummary().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static String time(ListView list, int position) {
        return ((TextView) row(list, position, R.id.tv_prayer_time)).getText().toString();
    }

    private static int icon(ListView list, int position) {
        // Compares the resource id the drawable was created from, not the image.
        return shadowOf(((ImageView) row(list, position, R.id.iv_prayer_alarm)).getDrawable()).getCreatedFromResId();
    }

    /** Minute of the day of "HH:mm" or "hh:mm am|pm". */
    private static long minutes(String time) {
        // Suffixed strings are longer than five characters and take the hour mod 12, so "12:15 pm"
        // is 720 + 0 + 15 = 735 and "12:15 am" is 15, while "23:30" stays 1410.
        int hour = Integer.parseInt(time.substring(0, 2)) % (time.length() > 5 ? 12 : 24);
        return (time.endsWith("pm") ? 720 : 0) + hour * 60 + Integer.parseInt(time.substring(3, 5));
    }

    /** The shown time is the reference rounded to the minute (modulo a day). */
    private static void near(String what, double reference, String shown) {
        // Difference in thousandths of a minute, mod a day, folded to within ±720: "00:05" against
        // 1444.7 gives 0.3.
        double diff = Math.floorMod(Math.round((minutes(shown) - reference) * 1000), 1440000L) / 1000.0;
        assertEquals(what + " " + shown, 0, diff > 720 ? diff - 1440 : diff, 0.6);
    }

    private static List<String> compute(PrayTime prayTime, LocalDate day, double[] place, double zone) {
        // Cleared so only the date fields are set; Calendar months are 0-based.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        return prayTime.getPrayerTimes(calendar, place[0], place[1], zone);
    }

    /** Sun declination (degrees) and equation of time (minutes) at a UT hour (Meeus, low precision). */
    private static double[] sun(LocalDate day, double ut) {
        // Epoch day 10957 is 1 January 2000; the extra half day puts J2000 at its noon.
        double d = day.toEpochDay() + ut / 24 - 10957.5; // days from J2000
        double l0 = Math.toRadians(280.46646 + 0.98564736 * d), m = Math.toRadians(357.52911 + 0.98560028 * d);
        // y is tan²(ε/2) for the equation-of-time series; eqt comes out in radians.
        double e = 0.0167086, eps = Math.toRadians(23.4393), y = Math.pow(Math.tan(eps / 2), 2);
        double eqt = y * Math.sin(2 * l0) - 2 * e * Math.sin(m) + 4 * e * y * Math.sin(m) * Math.cos(2 * l0)
                - 0.5 * y * y * Math.sin(4 * l0) - 1.25 * e * e * Math.sin(2 * m);
        double lon = l0 + Math.toRadians(1.914602 * Math.sin(m) + 0.019993 * Math.sin(2 * m));
        // Declination follows from the apparent longitude; eqt in degrees times 4 gives minutes,
        // since the sun moves one degree every four minutes.
        return new double[]{Math.toDegrees(Math.asin(Math.sin(eps) * Math.sin(lon))), 4 * Math.toDegrees(eqt)};
    }

    /** Local minutes of solar noon: 12h moved by longitude, zone and the equation of time. */
    private static double noon(LocalDate day, double lon, double zone) {
        // Evaluated at the UT of local noon; Mecca at 39.83° E in UTC+3 gives 720 + 180 - 159.3 =
        // 740.7 minutes before the equation of time is taken off.
        return 720 + zone * 60 - 4 * lon - sun(day, 12 - lon / 15)[1];
    }

    /** Local minutes at which the sun stands at an altitude, before or after noon (bisection). */
    private static double when(LocalDate day, double[] place, double zone, double alt, boolean morning) {
        // Noon in UT hours bounds a 12-hour search window before or after it.
        double noonUt = noon(day, place[1], zone) / 60 - zone;
        double lo = morning ? noonUt - 12 : noonUt, hi = morning ? noonUt : noonUt + 12;
        double lat = Math.toRadians(place[0]);
        // 50 halvings shrink 12 hours far below a second, well past the minute needed.
        for (int i = 0; i < 50; i++) {
            double mid = (lo + hi) / 2;
            double[] s = sun(day, mid);
            // Hour angle from UT, longitude and the equation of time, zero at apparent noon.
            double hourAngle = Math.toRadians(15 * (mid - 12) + place[1] + s[1] / 4), decl = Math.toRadians(s[0]);
            double sinAlt = Math.sin(lat) * Math.sin(decl) + Math.cos(lat) * Math.cos(decl) * Math.cos(hourAngle);
            // In the morning the sun climbs, so being above the target means the crossing is
            // earlier; after noon the reverse; an altitude never reached leaves the result at a
            // window edge.
            if ((sinAlt > Math.sin(Math.toRadians(alt))) == morning)
                hi = mid;
            else
                lo = mid;
        }
        // Back from UT hours to local minutes.
        return (lo + zone) * 60;
    }

    /** Sun altitude of Asr: shadow = factor x length + the noon shadow. */
    private static double asrAltitude(int factor, LocalDate day, double[] place) {
        // Declination at local noon; |lat - decl| is the noon zenith angle, whose tangent is the
        // noon shadow per unit of length.
        double decl = sun(day, 12 - place[1] / 15)[0];
        return Math.toDegrees(Math.atan(1 / (factor + Math.tan(Math.toRadians(Math.abs(place[0] - decl))))));
    }
}
