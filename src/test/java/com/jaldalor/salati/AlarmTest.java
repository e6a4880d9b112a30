/*
 * Robolectric tests that follow the prayer alarm and the reminders from arming to their effects.
 * Alarms are armed through the app itself (the main screen, a boot broadcast, PrayAlarm or the
 * service). Each is found in the shadow AlarmManager by receiver and request code, then fired, and
 * the test follows the started service, activities, notifications and media player. setUp keeps
 * the last created MediaPlayer so assertSound can match its source to an asset. setLocalHour
 * shifts the default zone so "now" falls in a chosen hour, and prayerTime recomputes Mecca's
 * expected times in that zone.
 */
package com.jaldalor.salati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalor.salati.activities.MainActivity;
import com.jaldalor.salati.dialogs.AdhanAlertDialogActivity;
import com.jaldalor.salati.dialogs.AdhanAlertTestDialogActivity;
import com.jaldalor.salati.dialogs.AdhanListDialogActivity;
import com.jaldalor.salati.services.DailyDuaaReceiver;
import com.jaldalor.salati.services.DailyQuranReceiver;
import com.jaldalor.salati.services.FridayReceiver;
import com.jaldalor.salati.services.MyReceiver;
import com.jaldalor.salati.services.PrayerAlarmService;
import com.jaldalor.salati.settings.PreferencesAlarm;
import com.jaldalor.salati.utils.PrayAlarm;
import com.jaldalor.salati.utils.PrayTime;
import com.jaldalor.salati.utils.PreferencesManager;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends AppTestBase {

    /**
     * Used to set up each case and to read back what the screens and services stored.
     */
    private PreferencesManager prefs;
    /**
     * The most recently created MediaPlayer, set by the create listener; tests that start a sound
     * read it afterwards.
     */
    private MediaPlayer player;

    @Before
    public void setUp() {
        prefs = new PreferencesManager(app);
        // The last player made is kept; it reports the asset it reads by its offset in the apk.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        // assertSound builds its expected source with DataSource.toDataSource, so both sides
        // reduce to the same "apk@offset" key and compare equal when they point at the same asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
    }


    @Test
    public void prayerTabArmsAlarmThatOpensAdhanDialogAndRearms() throws Exception {
        setLocalHour(13); // after Dhuhr, before Asr in Mecca
        prefs.setSelectedAlarmAthan("adhan_egypt");
        MainActivity main = launchApp();
        // Waiting for the filled Prayer list makes sure the tab's work has run before the alarm is
        // looked up.
        prayerList(main);

        ScheduledAlarm alarm = prayerAlarm(main);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // At 13:00 the next prayer is Asr, slot 3 of PrayTime's list, while the stored next prayer
        // counts only the five prayers, so Asr is 2 there (Maghrib is 3 and Isha 4 in the tests
        // below).
        assertEquals(prayerTime(3, 0), alarm.getTriggerAtMs());
        assertEquals(2, prefs.getNextAlarmPrayer());

        // The alarm's broadcast reaches MyReceiver once the looper idles, and the receiver starts
        // PrayerAlarmService.
        shadowOf(main.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, PrayerAlarmService.class), service.getComponent());
        // Robolectric does not run a started service by itself, so the test builds it from the
        // captured intent and runs onStartCommand.
        Robolectric.buildService(PrayerAlarmService.class, service).create().startCommand(0, 1);

        // The dialog's title comes from the stored next prayer (2, Asr), hence the Asr message.
        Intent dialog = startedActivity(AdhanAlertDialogActivity.class);
        String message = app.getString(R.string.message_alarm_asr);
        assertEquals(message, dialog.getStringExtra("title"));
        Activity adhan = Robolectric.buildActivity(AdhanAlertDialogActivity.class, dialog).setup().get();
        assertEquals(message, ((TextView) adhan.findViewById(R.id.tv_alarm_title)).getText().toString());
        // The player must be reading the adhan chosen before launch and be started.
        assertSound("adhan_egypt");
        // prayerAlarm throws when no such alarm exists, so this call alone asserts that the
        // service re-armed.
        prayerAlarm(app); // the service set the next alarm
    }

    @Test
    public void callPausesTheAdhanUntilItEndsAndTheClosedDialogFreesPlayerAndListener() {
        ActivityController<AdhanAlertDialogActivity> adhan = Robolectric.buildActivity(AdhanAlertDialogActivity.class)
                .setup();
        // Keeps the dialog's own player before any later creation overwrites the field.
        MediaPlayer playing = player;
        ShadowTelephonyManager phone = shadowOf(adhan.get().getSystemService(TelephonyManager.class));
        // Ringing must pause the adhan and returning to idle must restart it, on the same player
        // object.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(playing).getState());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playing).getState());

        adhan.get().findViewById(R.id.tv_cancel_alarm).performClick();
        adhan.pause().stop().destroy();
        // END means the player was released; LISTEN_NONE means the phone listener was unregistered
        // when the dialog closed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        assertEquals(PhoneStateListener.LISTEN_NONE, phone.getEventFlags());
    }

    @Test
    public void bootArmsPrayerAlarmAndRemindersThatPostTheirNotifications() {
        setLocalHour(13);
        // The boot broadcast alone must arm the prayer alarm and the three reminders.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(prayerTime(3, 0), prayerAlarm(app).getTriggerAtMs());

        ZonedDateTime now = ZonedDateTime.now();
        // This is 11:00 on this or the next Friday; if that moment is not after now, the next week
        // is expected. For example, on a Friday at 13:00 today's 11:00 has passed, so the alarm is
        // due a week later.
        ZonedDateTime friday = now.with(TemporalAdjusters.nextOrSame(DayOfWeek.FRIDAY))
                .truncatedTo(ChronoUnit.DAYS).withHour(11);
        // Request codes 201 to 203 tell the reminders apart. The Friday one repeats every 7 days,
        // the others every day.
        fireReminder(FridayReceiver.class, 201, friday.isAfter(now) ? friday : friday.plusWeeks(1), 7);
        // With the hour set to 13, nextAt gives 20:00 today for the Quran reminder and 08:00
        // tomorrow for the dua reminder.
        fireReminder(DailyQuranReceiver.class, 202, nextAt(now, 20), 1);
        fireReminder(DailyDuaaReceiver.class, 203, nextAt(now, 8), 1);
        // The reminders post notifications 1 to 3 in the order they were fired above.
        assertEquals(app.getString(R.string.message_jumma_quran), notificationText(1));
        assertEquals(app.getString(R.string.message_daily_quran), notificationText(2));
        SQLiteDatabase duas = SQLiteDatabase.openDatabase(app.getDatabasePath("Duas.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // The dua text is not fixed, so the test only requires that it match exactly one row of
        // Duas.db.
        assertEquals("the dua text comes from Duas.db", 1, DatabaseUtils.longForQuery(duas,
                "SELECT count(*) FROM dua WHERE text = ?", new String[]{notificationText(3)}));
        duas.close();
    }

    @Test
    public void testAlarmFollowsTheModeChosenInSettings() {
        PreferencesAlarm settings = Robolectric.buildActivity(PreferencesAlarm.class).setup().get();
        // chooseMode calls the preference's change listener directly; mode "0" must show as
        // "Notification".
        chooseMode(settings, "0", "Notification");
        click(settings, R.string.pref_settings_alarm_test);
        String text = app.getString(R.string.message_alarm_test);
        assertEquals(text, notificationText(0));
        // In Notification mode the test posts notification 0 and opens no dialog; startedActivity
        // returns null once the queue holds no match.
        assertNull(startedActivity(AdhanAlertTestDialogActivity.class));

        chooseMode(settings, "1", "Adhan");
        click(settings, R.string.pref_settings_alarm_test);
        // In Adhan mode the same test button opens the test dialog instead, with the same message
        // as its title.
        Intent test = startedActivity(AdhanAlertTestDialogActivity.class);
        Activity dialog = Robolectric.buildActivity(AdhanAlertTestDialogActivity.class, test).setup().get();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.tv_alarm_title)).getText().toString());
    }

    @Test
    public void adhanListPreviewsMarksAndAppliesTheChosenAdhan() throws Exception {
        PreferencesAlarm settings = Robolectric.buildActivity(PreferencesAlarm.class).setup().get();
        // Before any choice, the summary shows the default adhan.
        assertEquals("Makkah", summary(settings, R.string.pref_settings_alarm_azan));
        click(settings, R.string.pref_settings_alarm_azan);
        // The adhan list is opened for a result, so the settings screen can refresh its summary
        // when it returns.
        IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(new ComponentName(app, AdhanListDialogActivity.class), request.intent.getComponent());

        AdhanListDialogActivity dialog = Robolectric.buildActivity(AdhanListDialogActivity.class, request.intent)
                .setup().get();
        ListView list = (ListView) dialog.findViewById(R.id.list_view_adhan);
        assertMarked(list, 0);
        // getView builds a new row on each call, so this click runs the listener the adapter set
        // on the row; row 2 must preview the Al-Aqsa sound.
        list.getAdapter().getView(2, null, list).performClick();
        assertSound("adhan_alaqsa");
        // Only the previewed row shows the "on" icon.
        assertMarked(list, 2);

        dialog.findViewById(R.id.btn_apply_adhan).performClick();
        assertEquals("adhan_alaqsa", prefs.getSelectedAlarmAthan());
        assertEquals(2, prefs.getSelectedAlarmAthanIndex());
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // Hands the dialog's result intent back to the settings screen as onActivityResult would
        // receive it.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        idle();
        assertEquals("Al-Aqsa", summary(settings, R.string.pref_settings_alarm_azan));
    }

    @Test
    public void nextAlarmReadsEachTimeFormatAndOffsetAndFallsToTomorrowsFajr() {
        setLocalHour(13);
        prefs.setOffsetAsr(10);
        // The trigger must not depend on the time format setting, so both values must give the
        // same instant.
        for (String format : new String[]{"1", "2"}) {
            prefs.setDefaultTimeFormat(format);
            new PrayAlarm(app).getNextPrayerAlarm();
            // The 10-minute Asr offset adds 600000 ms to the computed Asr time.
            assertEquals("format " + format, prayerTime(3, 0) + 10 * 60000, prayerAlarm(app).getTriggerAtMs());
            assertEquals(2, prefs.getNextAlarmPrayer());
        }

        setLocalHour(22); // after Isha: no prayer is left today
        new PrayAlarm(app).getNextPrayerAlarm();
        // With no prayer left today, the alarm falls to Fajr (slot 0) of tomorrow, and the stored
        // next prayer is 0.
        assertEquals(prayerTime(0, 1), prayerAlarm(app).getTriggerAtMs());
        assertEquals(0, prefs.getNextAlarmPrayer());
    }

    @Test
    public void serviceNotifiesInModeZeroAndSkipsDisabledPrayerButRearms() {
        setLocalHour(13);
        prefs.setAlarmMode("0");
        // In mode "0" the service posts notification 0 instead of opening the adhan dialog; next
        // prayer 4 gives the Isha message.
        prefs.setNextAlarmPrayer(4);
        Robolectric.buildService(PrayerAlarmService.class).create().startCommand(0, 1);
        assertEquals(app.getString(R.string.message_alarm_ichae), notificationText(0));

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        notifications.cancelAll();
        // Cancelling the first run's alarm means the check at the end can only find one set by the
        // second run.
        app.getSystemService(AlarmManager.class).cancel(prayerAlarm(app).operation);
        prefs.setAlarmMaghreb(false);
        prefs.setNextAlarmPrayer(3);
        Robolectric.buildService(PrayerAlarmService.class).create().startCommand(0, 1);
        // With Maghrib turned off, the service posts nothing for prayer 3, but it still arms the
        // next alarm.
        assertEquals(0, shadowOf(notifications).size());
        prayerAlarm(app); // set again all the same
    }

    @Test
    public void remindersStaySilentWhenTurnedOff() {
        // commit writes at once, so the receivers below read the switched-off values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_settings_reminder_jumma), false)
                .putBoolean(app.getString(R.string.pref_settings_reminder_daily_quran), false)
                .putBoolean(app.getString(R.string.pref_settings_reminder_daily_duaa), false).commit();
        // Each receiver is called directly with an empty intent, as its alarm would call it.
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{
                new FridayReceiver(), new DailyQuranReceiver(), new DailyDuaaReceiver()})
            receiver.onReceive(app, new Intent());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    /** Sets a whole-hour default zone in which the time now falls in the given hour. */
    private static void setLocalHour(int hour) {
        // Picks the UTC offset in -12..+11 that maps the current UTC hour to the wanted hour. With
        // UTC at 20 and hour 13: 13 - 20 + 12 = 5, floorMod gives 5, minus 12 is -7, and 20 - 7 =
        // 13. With UTC at 2 and hour 22: 32 mod 24 = 8, so the offset is -4 and the local date is
        // the day before.
        int offset = Math.floorMod(hour - OffsetDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        // A whole-hour offset leaves the minutes as in UTC. AppTestBase restores the default zone
        // after each test.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }

    /** Computed slot (0 Fajr, 3 Asr) of Mecca's times, dayOffset days from today, as local time. */
    private static long prayerTime(int slot, int dayOffset) {
        // LocalDate.now uses the default zone that setLocalHour just changed, so "today" is the
        // local date.
        LocalDate date = LocalDate.now().plusDays(dayOffset);
        PrayTime times = new PrayTime();
        times.setCalcMethod(4); // Makkah, the seeded city's method
        // LocalTime.parse below fails unless the chosen entry is in 24-hour "HH:mm" form.
        String hhmm = times.getPrayerTimes(GregorianCalendar.from(date.atStartOfDay(ZoneId.systemDefault())),
                21.42667, 39.82611, 3).get(slot);
        // Joins the local date and time in the default zone to get the epoch milliseconds an alarm
        // is expected to carry.
        return date.atTime(LocalTime.parse(hhmm)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static ZonedDateTime nextAt(ZonedDateTime now, int hour) {
        // Returns the hour today if it is strictly after now, else tomorrow. With now at 13:05,
        // hour 8 gives tomorrow 08:00 and hour 20 gives today 20:00.
        ZonedDateTime time = now.truncatedTo(ChronoUnit.DAYS).withHour(hour);
        return time.isAfter(now) ? time : time.plusDays(1);
    }

    /** Checks the reminder's repeating alarm, then fires it. */
    private void fireReminder(Class<?> receiver, int requestCode, ZonedDateTime first, int everyDays) {
        // alarmFor fails the test when the reminder was not armed.
        ScheduledAlarm alarm = alarmFor(app, receiver, requestCode);
        assertEquals(first.toInstant().toEpochMilli(), alarm.getTriggerAtMs());
        // INTERVAL_DAY times the day count, so 7 means one week between repeats.
        assertEquals(everyDays * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        // Idling runs the receiver, which posts the reminder's notification.
        idle();
    }

    private static ScheduledAlarm prayerAlarm(Context context) {
        // The prayer alarm is the broadcast to MyReceiver with request code 200.
        return alarmFor(context, MyReceiver.class, 200);
    }

    private static ScheduledAlarm alarmFor(Context context, Class<?> receiver, int requestCode) {
        for (ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            ShadowPendingIntent operation = shadowOf(alarm.operation);
            // An alarm matches only if it is a broadcast with this request code aimed at this
            // receiver; the first match is returned.
            if (operation.isBroadcast() && operation.getRequestCode() == requestCode
                    && new ComponentName(context, receiver).equals(operation.getSavedIntent().getComponent()))
                return alarm;
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    private Intent startedActivity(Class<?> activity) {
        Intent intent;
        // Drains the started-activity queue until a match; skipped intents are consumed and lost
        // to later calls. Returns null when none matches.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && !new ComponentName(app, activity).equals(intent.getComponent()));
        return intent;
    }

    private String notificationText(int id) {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        // Fails with the notification id rather than a null pointer when the notification is
        // missing.
        assertNotNull("notification " + id, notification);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The last player plays the sound's asset. */
    private void assertSound(String sound) throws Exception {
        AssetFileDescriptor asset = app.getAssets().openFd("adhan/" + sound + ".mp3");
        // Both sources reduce to the asset's start offset through the transform set in setUp.
        assertEquals(DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()),
                shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    private static void assertMarked(ListView list, int marked) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ImageView icon = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.iv_play);
            // Each row is built fresh; its icon must be created from the "on" drawable for the
            // marked row and the "off" one for all others.
            assertEquals("row " + i, i == marked ? R.drawable.ic_athan_on : R.drawable.ic_athan_off,
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    private static String summary(PreferenceActivity activity, int key) {
        // String.valueOf turns a null summary into "null", so the equality check fails with a
        // message instead of throwing.
        return String.valueOf(activity.findPreference(activity.getString(key)).getSummary());
    }

    /** Picks a mode as the list dialog does and checks the summary shows it. */
    private static void chooseMode(PreferenceActivity activity, String mode, String shown) {
        Preference list = activity.findPreference(activity.getString(R.string.pref_settings_alarm_mode));
        // Calls the change listener directly, as the list dialog would, and idles so anything it
        // posted has run.
        list.getOnPreferenceChangeListener().onPreferenceChange(list, mode);
        idle();
        assertEquals(shown, summary(activity, R.string.pref_settings_alarm_mode));
    }

    /** Clicks the preference as its row does. */
    private static void click(PreferenceActivity activity, int key) {
        Preference preference = activity.findPreference(activity.getString(key));
        // Runs the click listener directly; throws if the preference has none.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }
}
