/*
 * Robolectric tests drive the main screen's Qibla and Tasbih tabs and the settings screens. Each
 * test checks what the views and stored preferences show after taps, sensor events, tab switches
 * and recreation. City fixtures go into the prayer database, and the language is set through
 * PreferencesManager, before or between screen loads. The Qibla checks compare the compass arrow's
 * recorded rotation with bearingToKaaba. The settings checks reach preferences through their list
 * rows with click and choose, then pass each returned intent to start so the next screen can be
 * driven.
 */
package com.jaldalor.salati;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalor.salati.activities.DouaeActivity;
import com.jaldalor.salati.activities.MainActivity;
import com.jaldalor.salati.activities.QuranActivity;
import com.jaldalor.salati.dialogs.SearchLocationDialog;
import com.jaldalor.salati.models.City;
import com.jaldalor.salati.settings.*;
import com.jaldalor.salati.utils.GlobalVariables;
import com.jaldalor.salati.utils.PreferencesManager;
import com.jaldalor.salati.utils.helper.DbHelperPrayer;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Qibla, Tasbih and Settings. */
@RunWith(RobolectricTestRunner.class)
public class QiblaTasbihSettingsTest extends AppTestBase {

    /**
     * The tests write the language and read stored choices through this manager; it is the same
     * store the activities under test read.
     */
    private PreferencesManager prefs;

    @Before
    public void setUp() {
        // Built for each test from the inherited application context, before any activity is
        // launched.
        prefs = new PreferencesManager(app);
    }


    /** Stores the user's city as a location pick does; country names in en, fr, ar. */
    private void storeCity(String name, String nameAr, double lat, double lon, String... country) {
        // Country names go by position: index 0 English, 1 French, 2 Arabic. Passing fewer than
        // three names throws ArrayIndexOutOfBoundsException. Every stored city gets the same
        // country code.
        City c = new City();
        c.setName(name);
        c.setNameAr(nameAr);
        c.setLatitude(lat);
        c.setLongitude(lon);
        c.setCountryCode("XX");
        c.setCountryName(country[0]);
        c.setCountryNameFr(country[1]);
        c.setCountryNameAr(country[2]);
        // Saving through the prayer database, as a location pick does, is what makes the Qibla tab
        // show this city instead of the Mecca default.
        new DbHelperPrayer(app).addLocation(c);
    }

    /** Great-circle initial bearing to the Kaaba, degrees clockwise from north. */
    private static double bearingToKaaba(double lat, double lon) {
        // Initial-bearing formula theta = atan2(sin dl * cos p2, cos p1 * sin p2 - sin p1 * cos p2
        // * cos dl), with p1 and p2 the latitudes and dl the longitude gap to the Kaaba point
        // 21.42251 N, 39.82621 E. atan2 gives (-180, 180], so places east of that point get
        // negative values. Casablanca comes out between 93 and 94.5 and Paris between 118 and 120,
        // as the tests assert.
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(21.42251);
        double dl = Math.toRadians(39.82621 - lon);
        return Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2),
                Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
    }

    private static Bitmap compass(Activity main) {
        // The casts require the compass view to be an ImageView holding a BitmapDrawable; any
        // other drawable throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imageViewCompass)).getDrawable()).getBitmap();
    }

    /** The arrow's rotation, read from the drawing steps legacy graphics record in the composite. */
    private static double arrowAngle(Activity main) {
        String description = shadowOf(compass(main)).getDescription();
        // (?s) lets .* cross line breaks in the multi-line description, and the greedy leading .*
        // makes the capture the last rotate step recorded. With no rotate step, replaceFirst
        // leaves the whole description and parseDouble throws NumberFormatException, failing the
        // test.
        return Double.parseDouble(description.replaceFirst("(?s).*rotate (-?[0-9.]+).*", "$1"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String place(Activity main) {
        // Joins the city and country labels as "city, country", so one assertion checks both and
        // the language-specific country name.
        return text(main, R.id.qibla_city) + ", " + text(main, R.id.qibla_country);
    }

    @Test
    public void qiblaTabShowsStoredCityArrowTowardKaabaAndTurnsWithSensor() {
        storeCity("Casablanca", "الدار البيضاء", 33.5731, -7.5898, "Morocco", "Maroc", "المغرب");
        prefs.setDefaultLanguage("fr");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registered before launchApp so the sensor exists when the activity asks for it; events
        // sent later reach only the listeners registered on it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        MainActivity main = launchApp();
        selectTab(main, 1);

        // French is the stored language, so the country shows its French name while the city keeps
        // its plain name.
        assertEquals("Casablanca, Maroc", place(main));
        double expected = bearingToKaaba(33.5731, -7.5898);
        // Checks the reference value first, so that a failure of the 0.01-degree comparison below
        // points at the app and not at a wrong reference.
        assertTrue(String.valueOf(expected), expected > 93 && expected < 94.5);
        assertEquals(expected, arrowAngle(main), 0.01);

        // An azimuth of 90.4 degrees is expected to give a RotateAnimation ending at -90: the
        // compass turns against the heading and the fraction is dropped.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION))
                .setValues(new float[]{90.4f, 0f, 0f}).build());
        Object turn = main.findViewById(R.id.imageViewCompass).getAnimation();
        assertTrue(turn instanceof RotateAnimation);
        // mToDegrees is RotateAnimation's private end angle, read by reflection since the class
        // has no getter for it; a delta of 0 demands exactly -90.
        assertEquals(-90f, (float) ReflectionHelpers.getField(turn, "mToDegrees"), 0f);
    }

    @Test
    public void qiblaFollowsNewStoredCityInChosenLanguage() {
        MainActivity main = launchApp();
        selectTab(main, 1);
        // With no city stored, the tab shows Mecca with English names.
        assertEquals("Mecca, Saudi Arabia", place(main));
        Bitmap mecca = compass(main);

        // Paris has no Arabic name: Arabic shows the plain name and the Arabic country.
        storeCity("Paris", null, 48.8566, 2.3522, "France", "France", "فرنسا");
        prefs.setDefaultLanguage("ar");
        // Switching away and back makes the tab show the newly stored city and language; the
        // assertions below depend on it.
        selectTab(main, 0);
        selectTab(main, 1);

        assertEquals("Paris, فرنسا", place(main));
        // assertNotSame checks identity: the compass must hold a newly drawn bitmap, not the Mecca
        // one.
        assertNotSame(mecca, compass(main));
        double expected = bearingToKaaba(48.8566, 2.3522);
        assertTrue(String.valueOf(expected), expected > 118 && expected < 120);
        assertEquals(expected, arrowAngle(main), 0.01);
    }

    /** The phrase (its Latin line) and the count shown. */
    private static String tasbih(Activity main) {
        // Joins the Latin phrase and the count with a space, as "<phrase> 3", so one assertion
        // checks both.
        return text(main, R.id.tv_tasbih_text_translate) + " " + text(main, R.id.tv_tasbih_count);
    }

    /**
     * performClick runs the click listener synchronously, so each call adds exactly one count.
     */
    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }

    @Test
    public void tasbihCountsToMaxThenWrapsWithVibration() {
        MainActivity main = launchApp();
        // Tab 3 holds the tasbih counter, which opens on the first entry of tasbihArabList.
        selectTab(main, 3);
        assertEquals(app.getResources().getStringArray(R.array.tasbihArabList)[0],
                text(main, R.id.tv_tasbih_text_arabic));

        View bar = main.findViewById(R.id.tasbihProgressBar);
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        // 32 taps stay below the first phrase's maximum, so the count shows 32 and the vibrator
        // has not run.
        tap(bar, 32);
        assertEquals("32", text(main, R.id.tv_tasbih_count));
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        // The 33rd tap wraps the count to 0 and vibrates for 500 ms.
        tap(bar, 1);
        assertEquals("0", text(main, R.id.tv_tasbih_count));
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void tasbihNextPreviousWrapAndReset() {
        MainActivity main = launchApp();
        selectTab(main, 3);
        String[] latin = app.getResources().getStringArray(R.array.tasbihList);
        int[] max = app.getResources().getIntArray(R.array.tasbihCountList);
        int last = latin.length - 1;
        View bar = main.findViewById(R.id.tasbihProgressBar);
        View next = main.findViewById(R.id.btn_right_tasbih);

        // Three counts are left on the first phrase, to check later that each phrase keeps its own
        // count.
        tap(bar, 3);
        main.findViewById(R.id.btn_left_tasbih).performClick(); // first -> last, at its own max
        assertEquals(latin[last] + " 0", tasbih(main));
        // Counting to one short of the last phrase's own maximum from tasbihCountList, then one
        // more tap, wraps it to 0, so the limit applies per phrase.
        tap(bar, max[last] - 1);
        assertEquals(latin[last] + " " + (max[last] - 1), tasbih(main));
        tap(bar, 1);
        assertEquals(latin[last] + " 0", tasbih(main));

        next.performClick(); // last -> first, whose count was kept
        assertEquals(latin[0] + " 3", tasbih(main));
        next.performClick();
        assertEquals(latin[1], text(main, R.id.tv_tasbih_text_translate));

        // Reset is tapped while the second phrase shows, yet it returns to the first phrase with
        // count 0.
        main.findViewById(R.id.iv_reset_tasbih).performClick();
        assertEquals(latin[0] + " 0", tasbih(main));
    }

    @Test
    public void tasbihPhraseAndCountSurviveRecreateArabicHidesTranslation() {
        // A controller is kept instead of calling launchApp because recreate() is needed to
        // rebuild this same activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        selectTab(main, 3);
        main.findViewById(R.id.btn_right_tasbih).performClick();
        tap(main.findViewById(R.id.tasbihProgressBar), 5);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_tasbih_text_translate).getVisibility());

        // The language changes after the taps and before recreate, so the rebuilt activity is laid
        // out in Arabic.
        prefs.setDefaultLanguage("ar");
        main = controller.recreate().get();
        // idle runs the work queued by the rebuild before the views are read.
        idle();
        // Phrase index 1 and count 5 survive the rebuild; the Latin line still holds its text
        // though it is hidden.
        assertEquals(app.getResources().getStringArray(R.array.tasbihList)[1] + " 5", tasbih(main));
        assertEquals(View.GONE, main.findViewById(R.id.tv_tasbih_text_translate).getVisibility());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) throws Exception {
        // The activity class comes from the intent's explicit component. Because the cast is
        // unchecked, a wrong target type surfaces as ClassCastException at the caller's
        // assignment.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with this intent.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static Preference pref(PreferenceActivity screen, int key) {
        return screen.findPreference(screen.getString(key));
    }

    private static String summary(PreferenceActivity screen, int key) {
        return pref(screen, key).getSummary().toString();
    }

    /** Taps a preference's row in the screen's list; returns the activity it started, if any. */
    private static Intent click(PreferenceActivity screen, int key) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter item is matched by identity with the preference found by key. A null
            // view in performItemClick is enough to trigger the row's click handling.
            if (list.getAdapter().getItem(i) == pref(screen, key)) {
                list.performItemClick(null, i, i);
                idle();
                // Returns null when the tap starts nothing, as for a switch.
                // getNextStartedActivity also removes the intent from the queue, so each click
                // sees only its own.
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row for " + screen.getString(key));
    }

    /** Opens a list preference's dialog and taps the entry with the given value. */
    private static void choose(PreferenceActivity screen, int key, String value) {
        // The index is taken before the dialog opens; findIndexOfValue gives -1 for a value not
        // among the entry values.
        int index = ((ListPreference) pref(screen, key)).findIndexOfValue(value);
        click(screen, key);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        // Lets the dialog's selection be stored and the summary updated before the caller asserts.
        idle();
    }

    private static void assertStarts(Intent started, Class<?> type) {
        assertEquals(type.getName(), started.getComponent().getClassName());
    }

    private static void assertView(Intent started, String uri) {
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(uri, started.getDataString());
    }

    @Test
    public void menuOpensSettingsWhoseEntriesOpenEveryScreenAndLink() throws Exception {
        MainActivity main = launchApp();
        // clickMenuItem runs the options-menu handler. Each started intent is taken off the queue
        // before the next item is clicked.
        shadowOf(main).clickMenuItem(R.id.action_quran);
        assertStarts(shadowOf(main).getNextStartedActivity(), QuranActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_douae);
        assertStarts(shadowOf(main).getNextStartedActivity(), DouaeActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The settings item is expected to start PreferencesGlobal, which start then builds from
        // that same intent.
        PreferencesGlobal global = start(shadowOf(main).getNextStartedActivity());

        // Each entry's started intent is checked for its target class in turn.
        assertStarts(click(global, R.string.pref_settings_prayer_location), SearchLocationDialog.class);
        assertStarts(click(global, R.string.pref_settings_prayer), PreferencesPrayerTime.class);
        assertStarts(click(global, R.string.pref_settings_alarm), PreferencesAlarm.class);
        assertStarts(click(global, R.string.pref_settings_localisation), PreferencesLocalisation.class);
        assertStarts(click(global, R.string.pref_settings_quran), PreferencesQuran.class);
        assertStarts(click(global, R.string.pref_settings_notification), PreferencesNotification.class);
        assertEquals("1.0", summary(global, R.string.pref_version_app));

        // Contact us starts a chooser whose EXTRA_INTENT is the actual send. The message/rfc822
        // type marks it as mail, addressed to the contact address from GlobalVariables.
        Intent chooser = click(global, R.string.pref_contact_us);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertEquals(GlobalVariables.contact_email, email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The rate entry opens a market URI built from the package name; the privacy entry opens
        // the link held in GlobalVariables.
        assertView(click(global, R.string.pref_rate_app), "market://details?id=com.jaldalor.salati");
        assertView(click(global, R.string.pref_policy), GlobalVariables.linkPrivacy);
    }

    @Test
    public void listChoicesAndSwitchesStoredUnderManagerKeys() throws Exception {
        // Here PreferencesGlobal is started directly rather than from the menu.
        PreferencesGlobal global = start(new Intent(app, PreferencesGlobal.class));
        PreferencesPrayerTime prayer = start(click(global, R.string.pref_settings_prayer));
        // The value "1" selects the 12-hour format, and the summary shows that entry's label.
        choose(prayer, R.string.pref_settings_time_format, "1");
        assertEquals("1", prefs.getDefaultTimeFormat());
        assertEquals("12 hours (01:30 pm)", summary(prayer, R.string.pref_settings_time_format));

        PreferencesLocalisation local = start(click(global, R.string.pref_settings_localisation));
        // Radius values are stored as strings in metres: 10000 shows as 10 km.
        choose(local, R.string.pref_settings_radius_mosque, "10000");
        assertEquals("10000", prefs.getDefaultRadiusMosque());
        assertEquals("10 km", summary(local, R.string.pref_settings_radius_mosque));
        choose(local, R.string.pref_settings_islamic_date, "-1");
        assertEquals("-1", prefs.getSettingIslamicDate());
        // A switch row toggles on a tap without a dialog; daylight saving starts off, so one tap
        // turns it on.
        click(local, R.string.pref_settings_dst);
        assertTrue(prefs.isDefaultDstSettings());

        PreferencesNotification reminders = start(click(global, R.string.pref_settings_notification));
        // The three reminders start on, so one tap each turns them off, as the combined assertion
        // checks.
        click(reminders, R.string.pref_settings_reminder_jumma);
        click(reminders, R.string.pref_settings_reminder_daily_quran);
        click(reminders, R.string.pref_settings_reminder_daily_duaa);
        assertTrue(!prefs.getReminderJumma() && !prefs.getReminderDailyQuran() && !prefs.getReminderDailyDuaa());
    }

    @Test
    public void languageChangeRelabelsSettingsAndApp() throws Exception {
        PreferencesGlobal global = start(new Intent(app, PreferencesGlobal.class));
        // Picking French stores it, changes the default Locale and relabels this same screen at
        // once, without leaving it.
        choose(global, R.string.pref_settings_language, "fr");
        assertEquals("fr", prefs.getDefaultLanguage());
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("Heures de prière", pref(global, R.string.pref_settings_prayer).getTitle().toString());
        assertEquals("Français", summary(global, R.string.pref_settings_language));

        // Screens started after the change, and a MainActivity built afterwards, also come up in
        // French.
        PreferencesPrayerTime prayer = start(click(global, R.string.pref_settings_prayer));
        assertEquals("Format de l'heure", pref(prayer, R.string.pref_settings_time_format).getTitle().toString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Prière", ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).getText().toString());
    }
}
