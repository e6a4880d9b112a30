/*
 * The tests drive SearchLocationDialog's GPS and manual buttons, SearchGPSLocationActivity's
 * nearby-city list, SearchManualLocationActivity's filtered and paged country and city lists, and
 * the main screen's reaction to a pick. Each pick is read back from the database through
 * DbHelperPrayer and checked by assertPickDone for the broadcast, the cleared flags and the closed
 * screen. The list helpers unwrap the footer-wrapping adapter so only data rows are read or
 * tapped. Before each test the seeded city is Mecca, and some tests check it stays so when no pick
 * is made.
 */
package com.jaldalor.salati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jaldalor.salati.activities.MainActivity;
import com.jaldalor.salati.dialogs.SearchGPSLocationActivity;
import com.jaldalor.salati.dialogs.SearchLocationDialog;
import com.jaldalor.salati.dialogs.SearchManualLocationActivity;
import com.jaldalor.salati.models.City;
import com.jaldalor.salati.utils.GlobalVariables;
import com.jaldalor.salati.utils.PreferencesManager;
import com.jaldalor.salati.utils.helper.DbHelperPrayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Choosing the location by GPS or by manual search, storing it and reloading. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends AppTestBase {

    /**
     * Sets the flags before each test and reads them back after a pick.
     */
    private PreferencesManager prefs;

    @Before
    public void setUp() {
        prefs = new PreferencesManager(app);
        // Both flags start true so assertPickDone can see a pick turn them false.
        prefs.setFirstTime(true);
        prefs.setCustomPrayerSettings(true);
    }


    @Test
    public void gpsNearOneCityStoresItAtOnceWithDevicePosition() {
        // A position near Mecca gives one nearby city, so it is stored at once without a list.
        setDevicePosition(21.45, 39.85);
        SearchLocationDialog dialog = Robolectric.buildActivity(SearchLocationDialog.class).setup().get();
        dialog.findViewById(R.id.btn_localisation).performClick();
        idle();

        City city = storedCity();
        assertEquals("Mecca", city.getName());
        assertEquals("SA", city.getCountryCode());
        // The stored coordinates are the device's position, not the city's own 21.42667, 39.82611.
        assertEquals(21.45, city.getLatitude(), 1e-9);
        assertEquals(39.85, city.getLongitude(), 1e-9);
        assertPickDone(dialog);
    }

    @Test
    public void gpsNearSeveralCitiesListsThemAndStoresTheTappedOne() {
        setDevicePosition(33.5731, -7.5898);
        SearchLocationDialog dialog = Robolectric.buildActivity(SearchLocationDialog.class).setup().get();
        dialog.findViewById(R.id.btn_localisation).performClick();
        idle();
        // With more than one city near, the dialog closes and hands the position to the
        // nearby-city list.
        assertTrue(dialog.isFinishing());

        // The extras go through a parcel, as between two screens on a device.
        Intent sent = shadowOf(dialog).getNextStartedActivity();
        assertEquals(SearchGPSLocationActivity.class.getName(), sent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras need City's class loader to be read back after the parcel.
        received.setExtrasClassLoader(City.class.getClassLoader());
        // The default of 0 would fail the check if the extra were lost in the parcel.
        assertEquals(33.5731, received.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(-7.5898, received.getDoubleExtra("lon", 0), 1e-9);

        SearchGPSLocationActivity gps = Robolectric.buildActivity(SearchGPSLocationActivity.class, received)
                .setup().get();
        ListView list = (ListView) gps.findViewById(R.id.listView_city);
        List<String> names = texts(list, R.id.tv_city_name);
        // Both cities near the fix are listed, Casablanca first.
        assertEquals(List.of("Casablanca", "Mohammedia"), names);
        tap(list, names.indexOf("Mohammedia"));

        City city = storedCity();
        assertEquals("Mohammedia", city.getName());
        // As with a single city, the stored position is the device's, although Mohammedia was
        // picked.
        assertEquals(33.5731, city.getLatitude(), 1e-9);
        assertEquals(-7.5898, city.getLongitude(), 1e-9);
        assertPickDone(gps);
    }

    @Test
    public void gpsWithoutFixShowsGpsMessageAndWithoutCityOpensManualSearch() {
        SearchLocationDialog dialog = Robolectric.buildActivity(SearchLocationDialog.class).setup().get();
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off there is no fix, and only the GPS message is shown.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        View gpsButton = dialog.findViewById(R.id.btn_localisation);
        gpsButton.performClick();
        idle();
        assertEquals(app.getString(R.string.message_gps_localisation), ShadowToast.getTextOfLatestToast());

        // A fix at 0,0 counts as none.
        ShadowToast.reset();
        setDevicePosition(0, 0);
        gpsButton.performClick();
        idle();
        // The toasts were reset, so this message comes from the second click.
        assertEquals(app.getString(R.string.message_gps_localisation), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dialog).getNextStartedActivity());
        // No fix means no next screen and the dialog stays open.
        assertFalse(dialog.isFinishing());

        // A real fix with no city near it is a separate case from having no fix.
        setDevicePosition(30.0, -40.0);
        gpsButton.performClick();
        idle();
        assertEquals(app.getString(R.string.message_location_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(SearchManualLocationActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
        // Falling through to manual search stores nothing, so the seeded city is still there.
        assertEquals("Mecca", storedCity().getName());
    }

    @Test
    public void manualSearchNarrowsCountriesAndCitiesAndStoresTheTappedCity() {
        SearchLocationDialog dialog = Robolectric.buildActivity(SearchLocationDialog.class).setup().get();
        dialog.findViewById(R.id.btn_manual_location).performClick();
        Intent next = shadowOf(dialog).getNextStartedActivity();
        // The manual button closes the dialog and opens the search screen.
        assertTrue(dialog.isFinishing());
        SearchManualLocationActivity search = Robolectric.buildActivity(SearchManualLocationActivity.class, next)
                .setup().get();
        ListView countries = (ListView) search.findViewById(R.id.listView_country);
        ListView cities = (ListView) search.findViewById(R.id.listView_city);
        ViewSwitcher switcher = (ViewSwitcher) search.findViewById(R.id.viewSwitcher_search);
        View returnButton = search.findViewById(R.id.btn_return_search);
        // Only the first page of 100 countries is loaded at first.
        assertEquals(100, texts(countries, R.id.tv_country_name).size());

        type(search, R.id.et_search_country, "moro");
        // The filter matches anywhere in the name and ignores case: "moro" is inside "Comoros",
        // and "Morocco" matches only without case.
        assertEquals(List.of("Comoros", "Morocco"), texts(countries, R.id.tv_country_name));
        tap(countries, 1);
        // Tapping a country switches to the city list (child 1) and shows the return button.
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals(View.VISIBLE, returnButton.getVisibility());
        // Morocco's first page of cities holds 70 rows.
        assertEquals(70, texts(cities, R.id.tv_city_name).size());
        type(search, R.id.et_search_city, "casa");
        assertEquals(List.of("Casablanca"), texts(cities, R.id.tv_city_name));

        returnButton.performClick();
        idle();
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals(View.GONE, returnButton.getVisibility());
        // Returning keeps the country filter and its results.
        assertEquals(List.of("Comoros", "Morocco"), texts(countries, R.id.tv_country_name));

        // The city search was cleared: the country's cities start again in full.
        tap(countries, 1);
        // Checked after the second tap, so the cleared city search must hold when the same country
        // is opened again.
        assertEquals("", ((EditText) search.findViewById(R.id.et_search_city)).getText().toString());
        assertEquals(70, texts(cities, R.id.tv_city_name).size());
        type(search, R.id.et_search_city, "casa");
        tap(cities, 0);

        City city = storedCity();
        assertEquals("Casablanca", city.getName());
        assertEquals(1001, city.getId()); // the city's own id, not its country's
        assertEquals("Morocco", city.getCountryName());
        assertEquals(33.5731, city.getLatitude(), 1e-9);
        assertEquals(-7.5898, city.getLongitude(), 1e-9);
        // The time zone and calculation method come with the city as stored.
        assertEquals(1.0, city.getTimeZone(), 1e-9);
        assertEquals(3, city.getMethod());
        assertPickDone(search);
    }

    @Test
    public void arabicSearchFindsArabicNames() {
        // The language is set before the screen is built, so it loads Arabic names from the start.
        prefs.setDefaultLanguage("ar");
        SearchManualLocationActivity search = Robolectric.buildActivity(SearchManualLocationActivity.class)
                .setup().get();
        ListView countries = (ListView) search.findViewById(R.id.listView_country);
        ListView cities = (ListView) search.findViewById(R.id.listView_city);

        type(search, R.id.et_search_country, "المغرب");
        // Arabic input is matched against the Arabic country names, which are what the rows show.
        assertEquals(List.of("المغرب"), texts(countries, R.id.tv_country_name));
        tap(countries, 0);
        type(search, R.id.et_search_city, "البيضاء");
        assertEquals(List.of("الدار البيضاء"), texts(cities, R.id.tv_city_name));
        tap(cities, 0);

        City city = storedCity();
        assertEquals("Casablanca", city.getName());
        // The stored city keeps both its Latin and its Arabic name.
        assertEquals("الدار البيضاء", city.getNameAr());
    }

    @Test
    public void bothListsAppendTheNextPageAtTheEnd() {
        SearchManualLocationActivity search = Robolectric.buildActivity(SearchManualLocationActivity.class)
                .setup().get();
        ListView countries = (ListView) search.findViewById(R.id.listView_country);
        List<String> page1 = texts(countries, R.id.tv_country_name);
        assertEquals(100, page1.size());
        assertEquals("Afghanistan", page1.get(0));

        // Bringing the last row into view asks for the next page, which is appended.
        scrollToEnd(countries);
        List<String> all = texts(countries, R.id.tv_country_name);
        assertEquals(127, all.size());
        // The first 100 rows keep their order ahead of the 27 appended.
        assertEquals(page1, all.subList(0, 100));
        assertEquals("Somalia", all.get(100));
        assertEquals("Zimbabwe", all.get(126));
        // Page 3 is empty: the end of the list asks for nothing more.
        scrollToEnd(countries);
        // The second scroll shows that an empty page ends the loading and adds no rows.
        scrollToEnd(countries);
        assertEquals(127, texts(countries, R.id.tv_country_name).size());

        // Morocco sits in the appended page, so it is found in the full list by name.
        tap(countries, all.indexOf("Morocco"));
        ListView cities = (ListView) search.findViewById(R.id.listView_city);
        List<String> cityPage1 = texts(cities, R.id.tv_city_name);
        assertEquals(70, cityPage1.size());
        scrollToEnd(cities);
        List<String> allCities = texts(cities, R.id.tv_city_name);
        // Cities page the same way: 70 rows, then 24 more for 94 in all.
        assertEquals(94, allCities.size());
        assertEquals(cityPage1, allCities.subList(0, 70));
        assertEquals("Settat", allCities.get(70));
        assertEquals("Zagora", allCities.get(92));
    }

    @Test
    public void pickedCityReachesPrayerTabAndInfoDialogOpensOncePerPick() {
        // The main screen is built directly, with the first-run flag set, so it opens the location
        // dialog itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        TextView label = (TextView) main.findViewById(R.id.tv_prayer_location);
        assertEquals("Mecca, Saudi Arabia", label.getText().toString());

        // First run opens the location dialog; pick Casablanca by hand.
        Intent first = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchLocationDialog.class.getName(), first.getComponent().getClassName());
        // The main screen is paused during the pick and resumed after, as when another screen
        // covers it.
        controller.pause();
        SearchLocationDialog dialog = Robolectric.buildActivity(SearchLocationDialog.class, first).setup().get();
        dialog.findViewById(R.id.btn_manual_location).performClick();
        SearchManualLocationActivity search = Robolectric.buildActivity(SearchManualLocationActivity.class,
                shadowOf(dialog).getNextStartedActivity()).setup().get();
        type(search, R.id.et_search_country, "moro");
        tap((ListView) search.findViewById(R.id.listView_country), 1);
        type(search, R.id.et_search_city, "casa");
        tap((ListView) search.findViewById(R.id.listView_city), 0);
        controller.resume();
        idle();
        assertEquals("Casablanca, Morocco", label.getText().toString());
        // After the first pick exactly one info dialog has been shown.
        assertEquals(1, infoDialogs());

        // Second pick, by GPS: one more dialog, not two.
        controller.pause();
        // Mecca's exact coordinates give one city, so the GPS button stores it at once.
        setDevicePosition(21.42667, 39.82611);
        dialog = Robolectric.buildActivity(SearchLocationDialog.class).setup().get();
        dialog.findViewById(R.id.btn_localisation).performClick();
        idle();
        controller.resume();
        idle();
        assertEquals("Mecca, Saudi Arabia", label.getText().toString());
        // getShownDialogs counts every dialog shown during the test, so 2 means one new info
        // dialog for this pick.
        assertEquals(2, infoDialogs());
    }

    @Test
    public void gpsDialogClosedDuringTheLookupTakesItsProgressAndDropsTheResult() {
        List<Runnable> pending = new ArrayList<>();
        // Replaces AppTestBase's run-at-once executor, so the lookup is queued until the loop
        // below.
        ShadowPausedAsyncTask.overrideExecutor(pending::add); // the lookup waits until run
        setDevicePosition(33.5731, -7.5898);
        ActivityController<SearchLocationDialog> gps = Robolectric.buildActivity(SearchLocationDialog.class).setup();
        gps.get().findViewById(R.id.btn_localisation).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Destroying the screen must dismiss its progress dialog.
        gps.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // Running the lookup after the screen is gone must neither store Casablanca nor fail.
        for (Runnable task : pending) {
            task.run();
        }
        idle();
        assertEquals("Mecca", storedCity().getName()); // Casablanca's lookup was dropped
    }

    @Test
    public void unreadableLocationsDatabaseClosesTheSearchWithAMessage() {
        // A directory at the database's path makes opening it fail; assertTrue checks that mkdirs
        // really created it.
        assertTrue(app.getDatabasePath("Locations.db").mkdirs());
        SearchManualLocationActivity search = Robolectric.buildActivity(SearchManualLocationActivity.class)
                .setup().get();
        // The screen shows the generic error and closes instead of showing empty lists.
        assertEquals(app.getString(R.string.message_error_unknown), ShadowToast.getTextOfLatestToast());
        assertTrue(search.isFinishing());
    }

    private City storedCity() {
        // Reads the stored city back from the database, not from any screen's state.
        return new DbHelperPrayer(app).getLocationBD();
    }

    /** The pick is broadcast, resets the flags and closes the screen. */
    private void assertPickDone(Activity screen) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent must be the change-location action; get throws when none was
        // sent.
        assertEquals(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION, sent.get(sent.size() - 1).getAction());
        assertFalse(prefs.isFirstTime());
        assertFalse(prefs.isCustomPrayerSettings());
        assertTrue(screen.isFinishing());
    }

    private static int infoDialogs() {
        int count = 0;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Only support-library AlertDialogs are counted, so dialogs of other classes shown
            // during a pick do not add to the count.
            if (d instanceof android.support.v7.app.AlertDialog) {
                count++;
            }
        }
        return count;
    }

    private static void type(Activity screen, int editId, String text) {
        ((EditText) screen.findViewById(editId)).setText(text);
        idle();
    }

    /** The rows' shown names, without the load-more footer. */
    private static List<String> texts(ListView list, int textId) {
        // The footer makes ListView wrap the adapter; the wrapped adapter holds only data rows.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return names;
    }

    private static void tap(ListView list, int position) {
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Clicks a freshly built row, so it runs a listener the adapter set on the row, not the
        // ListView's item click.
        adapter.getView(position, null, list).performClick();
        idle();
    }

    /** Brings the last row into view (the footer itself is not selectable). */
    private static void scrollToEnd(ListView list) {
        // getCount includes the footer, so subtracting footers gives the last data row: 100
        // countries plus 1 footer gives 101, so position 99.
        list.setSelection(list.getAdapter().getCount() - 1 - list.getFooterViewsCount());
        idle();
    }
}
