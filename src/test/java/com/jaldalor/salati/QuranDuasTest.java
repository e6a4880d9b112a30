/*
 * Robolectric tests drive the Quran reader, its settings screen and the duas screens, checking
 * list contents, view visibility and stored preferences after taps and back presses. The Quran
 * tests open QuranActivity from an intent, tap surahs by list position and read verse rows after
 * forcing a layout. The translation language and its on/off switch come from PreferencesManager
 * and take effect when a surah is opened. The duas tests tap a category, then check the fragment
 * in the container, the ViewPager's pages and the arrows that page through them.
 */
package com.jaldalor.salati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalor.salati.activities.DouaeActivity;
import com.jaldalor.salati.activities.MainActivity;
import com.jaldalor.salati.activities.QuranActivity;
import com.jaldalor.salati.adapters.VersesAdapter;
import com.jaldalor.salati.fragments.DouaeCategoryFragment;
import com.jaldalor.salati.fragments.DouaeFragment;
import com.jaldalor.salati.services.FridayReceiver;
import com.jaldalor.salati.settings.PreferencesQuran;
import com.jaldalor.salati.utils.PreferencesManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The application context and idle come from AppTestBase.
 */
@RunWith(RobolectricTestRunner.class)
public class QuranDuasTest extends AppTestBase {



    // ---- Quran ----

    @Test
    public void quranListsSurahsThenTappedSurahShowsVersesAndBackReturns() {
        // Four surahs are listed, each row showing English and Arabic names, number, verse count
        // and info.
        QuranActivity quran = openQuran(new Intent(app, QuranActivity.class));
        ListView list = surahList(quran);
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Al-Ikhlas", text(row, R.id.tv_surah_name));
        assertEquals("الإخلاص", text(row, R.id.tv_surah_name_ar));
        assertEquals("112", text(row, R.id.tv_surah_number));
        assertEquals("4 verses", text(row, R.id.tv_surah_ayat_count));
        assertEquals("Sincerity. Meccan, on the oneness of Allah.", text(row, R.id.tv_surah_info));

        // The second row is surah 112, not surah 2.
        tapSurah(quran, 1);
        // Opening a surah switches views within the same activity: the verses RecyclerView becomes
        // visible and the surah container GONE.
        RecyclerView verses = (RecyclerView) quran.findViewById(R.id.recycler_view_verses);
        assertEquals(View.VISIBLE, verses.getVisibility());
        assertEquals(View.GONE, quran.findViewById(R.id.surah_container).getVisibility());
        assertTrue(verses.getAdapter() instanceof VersesAdapter);
        assertEquals(4, verses.getAdapter().getItemCount());
        // verseRow forces a layout first, because the rows exist only after layout.
        View first = verseRow(quran, 0);
        assertEquals("1", text(first, R.id.tv_verses_number));
        assertEquals("قُلْ هُوَ اللَّهُ أَحَدٌ", text(first, R.id.tv_verses_arabic));
        // Translation on and English by default.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_verses_translated).getVisibility());
        assertEquals("Say: He is Allah, the One.", text(first, R.id.tv_verses_translated));
        assertEquals("4", text(verseRow(quran, 3), R.id.tv_verses_number));

        // The first back closes the verses and shows the list without finishing. The second back
        // finishes the activity, and since it was opened directly, it starts nothing.
        quran.onBackPressed();
        assertEquals(View.GONE, verses.getVisibility());
        assertEquals(View.VISIBLE, quran.findViewById(R.id.surah_container).getVisibility());
        assertFalse(quran.isFinishing());
        quran.onBackPressed();
        assertTrue(quran.isFinishing());
        assertNull(shadowOf(quran).getNextStartedActivity());
    }

    @Test
    public void translationFollowsChosenLanguageAndIsHiddenWhenOff() {
        QuranActivity quran = openQuran(new Intent(app, QuranActivity.class));
        // Called only to assert that the list is filled before the first tap.
        surahList(quran);
        PreferencesManager prefs = new PreferencesManager(app);

        // The language is read when a surah opens, so each later change is followed by back and a
        // fresh tap; here the list is already showing.
        prefs.setSelectedQuranTranslation("fr");
        // Row 2 is the third surah listed; its first verse is checked in each language.
        tapSurah(quran, 2);
        assertEquals("Dis : Je cherche protection auprès du Seigneur de l'aube naissante,",
                text(verseRow(quran, 0), R.id.tv_verses_translated));

        prefs.setSelectedQuranTranslation("fa");
        quran.onBackPressed();
        tapSurah(quran, 2);
        assertEquals("بگو: به پروردگار سپیده\u200cدم پناه می\u200cبرم،",
                text(verseRow(quran, 0), R.id.tv_verses_translated));

        // An unknown code falls back to English.
        prefs.setSelectedQuranTranslation("xx");
        quran.onBackPressed();
        tapSurah(quran, 2);
        assertEquals("Say: I seek refuge in the Lord of the daybreak,",
                text(verseRow(quran, 0), R.id.tv_verses_translated));

        // Writing the checkbox key directly into the default SharedPreferences turns the
        // translation off. After reopening, the translation is GONE while the Arabic text stays.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_settings_quran_translation), false).commit();
        quran.onBackPressed();
        tapSurah(quran, 2);
        View row = verseRow(quran, 0);
        assertEquals(View.GONE, row.findViewById(R.id.tv_verses_translated).getVisibility());
        assertEquals("قُلْ أَعُوذُ بِرَبِّ الْفَلَقِ", text(row, R.id.tv_verses_arabic));
    }

    @Test
    public void arabicAppLanguageShowsArabicSurahInfo() {
        // Arabic is set before launch, so the list is built in Arabic.
        new PreferencesManager(app).setDefaultLanguage("ar");
        QuranActivity quran = openQuran(new Intent(app, QuranActivity.class));
        ListView list = surahList(quran);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("مكية، تقرأ في كل ركعة من الصلاة", text(row, R.id.tv_surah_info));
        // INVISIBLE rather than GONE, so the hidden English name keeps its space in the row.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_surah_name).getVisibility());
    }

    @Test
    public void fridayNotificationOpensQuranAndBackFromListGoesToMainScreen() {
        // An empty intent is enough for the receiver to post notification id 1, whose content
        // intent opens QuranActivity.
        new FridayReceiver().onReceive(app, new Intent());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        // getSavedIntent gives the intent wrapped by the PendingIntent, so the test can launch it
        // directly.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(QuranActivity.class.getName(), opened.getComponent().getClassName());

        QuranActivity quran = openQuran(opened);
        tapSurah(quran, 0);
        // Back from the verses returns to the list and starts nothing. Back again from the list
        // finishes and starts MainActivity, unlike the direct launch in the first test.
        quran.onBackPressed();
        assertNull(shadowOf(quran).getNextStartedActivity());
        quran.onBackPressed();
        assertTrue(quran.isFinishing());
        Intent next = shadowOf(quran).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    // ---- Settings > Quran ----

    @Test
    public void quranSettingsStoreTranslationThroughManagerAndShowItAsSummary() {
        PreferencesManager prefs = new PreferencesManager(app);
        // Set before the screen starts, so the summary shows the stored choice.
        prefs.setSelectedQuranTranslation("tr");
        PreferencesQuran screen = Robolectric.buildActivity(PreferencesQuran.class).setup().get();
        idle();
        assertEquals("Turkish", translationPref(screen).getSummary().toString());

        // Tap the list (row 2: category, checkbox, list), then "French" in its dialog.
        ListView rows = screen.getListView();
        // Rows are counted as the adapter lists them, category included: 0 is the category, 1 the
        // checkbox, 2 the list.
        rows.performItemClick(null, 2, 2);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Dialog row 1 is French, stored as the code fr.
        dialog.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("fr", prefs.getSelectedQuranTranslation());
        assertEquals("French", translationPref(screen).getSummary().toString());

        // The checkbox turns the translation off for the verses screen.
        rows.performItemClick(null, 1, 1);
        idle();
        // The translation starts on, so one tap on the checkbox row turns it off.
        assertFalse(prefs.isQuranTranslation());
    }

    // ---- Duas ----

    @Test
    public void duasListCategoriesThenTappedCategoryShowsItsDuasAsPages() {
        DouaeActivity douae = Robolectric.buildActivity(DouaeActivity.class).setup().get();
        idle();
        ListView categories = (ListView) douae.findViewById(R.id.recycler_view_douae_cat);
        // Four categories are listed, and row 2 is Travel.
        assertEquals(4, categories.getAdapter().getCount());
        assertEquals("Travel", text(categories.getAdapter().getView(2, null, categories), R.id.tv_category_name));

        // Position 2 is clicked with id 3, and selectedID is asserted to be 3, so the fragment
        // receives the row id, not the position.
        categories.performItemClick(null, 2, 3);
        idle();
        Fragment shown = douae.getSupportFragmentManager().findFragmentById(R.id.douae_container);
        assertTrue(shown instanceof DouaeFragment);
        assertEquals(3, shown.getArguments().getInt("selectedID"));
        ViewPager pager = (ViewPager) douae.findViewById(R.id.viewPager_douae);
        // Travel holds three duas, one page each, and the pager starts on the first.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        View next = arrow(douae, "next");
        View previous = arrow(douae, "previous");
        // Previous is hidden on the first page and next on the last, both as INVISIBLE.
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.INVISIBLE, previous.getVisibility());
        // Two taps on next move from page 0 to page 2, the last; idle lets the pager settle.
        next.performClick();
        next.performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, next.getVisibility());
        previous.performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, previous.getVisibility());
        // Pager children are gathered and sorted because their order need not match page order. At
        // page 1 all three pages are attached: the current page and both neighbours.
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles.add(text(pager.getChildAt(i), R.id.tv_douae_title));
        }
        titles.sort(null);
        assertEquals("[Returning home, Setting out, Stopping at a place]", titles.toString());

        // Back pops the duas fragment, and the category list returns to the container.
        douae.onBackPressed();
        idle();
        assertTrue(douae.getSupportFragmentManager().findFragmentById(R.id.douae_container)
                instanceof DouaeCategoryFragment);
    }

    @Test
    public void duaPagesSurviveInterstitialTurnAndFailedBanner() {
        PreferencesManager prefs = new PreferencesManager(app);
        // The counter starts at 4, so the category tap raises it to 5.
        prefs.setAdsCounter(4);
        DouaeActivity douae = Robolectric.buildActivity(DouaeActivity.class).setup().get();
        idle();
        ListView categories = (ListView) douae.findViewById(R.id.recycler_view_douae_cat);
        categories.performItemClick(null, 3, 4);
        idle();
        assertEquals(5, prefs.getAdsCounter());
        // The banner view is GONE, yet the three pages still load and the activity stays open.
        assertEquals(View.GONE, douae.findViewById(R.id.adMobView).getVisibility());
        ViewPager pager = (ViewPager) douae.findViewById(R.id.viewPager_douae);
        assertEquals(3, pager.getAdapter().getCount());
        assertFalse(douae.isFinishing());
    }

    // ---- helpers ----

    private QuranActivity openQuran(Intent intent) {
        // setup() creates, starts and resumes the activity with the given intent; idle then runs
        // queued work before the views are read.
        QuranActivity quran = Robolectric.buildActivity(QuranActivity.class, intent).setup().get();
        idle();
        return quran;
    }

    private static ListView surahList(QuranActivity quran) {
        ListView list = (ListView) quran.findViewById(R.id.list_view_surah);
        // Fails early if the list has no adapter or no rows.
        assertTrue(list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static void tapSurah(QuranActivity quran, int position) {
        ListView list = surahList(quran);
        // A row view from getView is passed so the click listener receives a non-null view;
        // position and id are both the list position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The verse row as the RecyclerView lays it out. */
    private static View verseRow(QuranActivity quran, int position) {
        RecyclerView verses = (RecyclerView) quran.findViewById(R.id.recycler_view_verses);
        // Exact 1080 by 20000 specs give the RecyclerView a fixed size whose height fits every
        // verse row. layout() then makes the layout manager bind the rows; findViewByPosition
        // returns null for any row not laid out.
        verses.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        verses.layout(0, 0, 1080, 20000);
        return verses.getLayoutManager().findViewByPosition(position);
    }

    private static View arrow(DouaeActivity douae, String description) {
        // Arrows are found by content description, so their order in the indicator does not
        // matter; a missing one throws AssertionError.
        ViewGroup indicator = (ViewGroup) douae.findViewById(R.id.viewPagerArrowIndicator);
        for (int i = 0; i < indicator.getChildCount(); i++) {
            if (description.equals(indicator.getChildAt(i).getContentDescription())) {
                return indicator.getChildAt(i);
            }
        }
        throw new AssertionError("no arrow " + description);
    }

    private static ListPreference translationPref(PreferencesQuran screen) {
        // The preference is found by its key string; the cast throws ClassCastException if that
        // key belongs to another preference type.
        return (ListPreference) screen.getPreferenceScreen()
                .findPreference(screen.getString(R.string.pref_settings_quran_selected_translation));
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not found under parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
