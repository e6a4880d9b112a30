/*
 * Drives the mosques tab end to end under Robolectric against a local places server fed from a CSV
 * stub. Each test starts its own server and points the shared GlobalVariables.url_mosque at it,
 * and the previous URL is put back afterwards. A test sets a device position and search radius,
 * then opens tab 2 or hosts a MosqueFragment directly. It waits for the search to fill or hide the
 * list, then checks row text, error messages and buttons, the intent a row tap sends, and the
 * markers and camera of the map screen that intent opens.
 */
package com.jaldalor.salati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.jaldalor.salati.activities.MainActivity;
import com.jaldalor.salati.activities.MapMosqueActivity;
import com.jaldalor.salati.fragments.MosqueFragment;
import com.jaldalor.salati.settings.PreferencesLocalisation;
import com.jaldalor.salati.utils.GlobalVariables;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import places.PlacesServer;

@RunWith(RobolectricTestRunner.class)
public class MosqueTest extends AppTestBase {

    /**
     * Stub rows the server answers from; the last test swaps in a file of its own.
     */
    private static final String CSV = "stubs/places/mosques.csv";
    private PlacesServer server;
    /**
     * Read when each test instance is built, before startServer overwrites the shared static, so
     * stopServer can put the app's endpoint back for later tests.
     */
    private final String savedUrl = GlobalVariables.url_mosque;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server; the app finds it only through url_mosque, so the URL is
        // set before any search can start.
        server = PlacesServer.start(0, CSV);
        GlobalVariables.url_mosque = server.getUrl();
    }

    @After
    public void stopServer() {
        // Stops whichever server the field holds now, since two tests replace it part way through.
        server.stop();
        GlobalVariables.url_mosque = savedUrl;
    }

    @Test
    public void mosquesTabListsNearMosquesByDistanceAndTapOpensTheMap() {
        // Haversine from (33.5740,-7.5930): 712 m, 875 m, 3745 m; Hassan II (5285 m) is out.
        setDevicePosition(33.5740, -7.5930);
        // Tab index 2 is the mosques page; opening it starts the search for the position set
        // above.
        MainActivity main = launchApp();
        selectTab(main, 2);
        // Waits for exactly three rows, so Hassan II lying outside the radius is checked too.
        ListView list = mosqueList(main, 3);
        assertRow(list, 0, "Mosquée Moulay Youssef", 712, " m");
        assertRow(list, 1, "Mosquée Mohammed V", 875, " m");
        // 3745 m is shown in kilometres, e.g. "3.75 km", which assertRow scales back to 3750 m,
        // inside the 1 % band of 37.45 m.
        assertRow(list, 2, "Mosquée Ould El Hamra", 3745, " km");

        // Drops intents started during launch so the next one read is the row tap's.
        shadowOf(main).clearNextStartedActivities();
        // Clicks position 1 with a freshly built row view, as the list would on a tap.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MapMosqueActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Mosquée Mohammed V", intent.getStringExtra(GlobalVariables.keyName));
        // Extras carry the mosque's coordinates and, under separate keys, the device's; a delta of
        // 0 demands exact doubles.
        assertEquals(33.5790, intent.getDoubleExtra(GlobalVariables.keyLat, 0), 0);
        assertEquals(-7.6003, intent.getDoubleExtra(GlobalVariables.keyLng, 0), 0);
        assertEquals(33.5740, intent.getDoubleExtra(GlobalVariables.keyLatitude, 0), 0);
        assertEquals(-7.5930, intent.getDoubleExtra(GlobalVariables.keyLongitude, 0), 0);

        // Builds the map screen from the very intent the tap produced, so it sees the same extras.
        MapMosqueActivity map = Robolectric.buildActivity(MapMosqueActivity.class, intent).setup().get();
        idle();
        TextView title = (TextView) map.findViewById(R.id.tv_map_mosque_name);
        assertEquals("Mosquée Mohammed V", title.getText().toString());
        GoogleMap googleMap = googleMap(map);
        LatLng mosque = new LatLng(33.5790, -7.6003);
        // Exactly two markers: the mosque first, then the device as "My position"; the camera
        // centres on the mosque at zoom 15.
        assertEquals(2, googleMap.getMarkers().size());
        assertEquals(mosque, googleMap.getMarkers().get(0).getPosition());
        assertEquals("Mosquée Mohammed V", googleMap.getMarkers().get(0).getTitle());
        assertEquals(new LatLng(33.5740, -7.5930), googleMap.getMarkers().get(1).getPosition());
        assertEquals("My position", googleMap.getMarkers().get(1).getTitle());
        assertEquals(mosque, googleMap.getCameraTarget());
        assertEquals(15f, googleMap.getCameraZoom(), 0);
    }

    @Test
    public void zeroResultsOffersChangeRadiusAndSearchesAgainOnReturn() {
        // Moulay Youssef is 1008 m away: none within 1 km, two within 2 km.
        setRadius("1000");
        setDevicePosition(33.5731, -7.5898);
        MainActivity main = launchApp();
        // Cleared before the tab opens so the settings intent read later is the button's.
        shadowOf(main).clearNextStartedActivities();
        selectTab(main, 2);
        TextView error = (TextView) main.findViewById(R.id.tv_error_mosque);
        View button = main.findViewById(R.id.btn_error_mosque);
        // The result arrives asynchronously, so the test polls until the change-radius button
        // shows rather than asserting at once.
        waitUntil(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("No mosque found within 1 km.", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.list_view_mosque).getVisibility());

        // The button starts the localisation settings for a result.
        assertTrue(button.performClick());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PreferencesLocalisation.class.getName(),
                started.intent.getComponent().getClassName());
        // The radius changes while the settings screen is notionally open; the return, even with
        // RESULT_CANCELED, must trigger a new search that reads it.
        setRadius("2000");
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        ListView list = mosqueList(main, 2);
        // Both distances exceed 1000 m and show in kilometres; 1008 m as "1.01 km" parses back to
        // 1010, within the 10.08 m tolerance.
        assertRow(list, 0, "Mosquée Moulay Youssef", 1008, " km");
        assertRow(list, 1, "Mosquée Mohammed V", 1173, " km");
        // A successful search hides both the error text and its button again.
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, button.getVisibility());
    }

    @Test
    public void noFixServiceErrorAndStoppedServerShowMessagesAndRefreshSearchesAgain() throws Exception {
        // (0,0) counts as no fix.
        setDevicePosition(0, 0);
        MainActivity main = launchApp();
        selectTab(main, 2);
        TextView error = (TextView) main.findViewById(R.id.tv_error_mosque);
        View fab = main.findViewById(R.id.fab_mosque);
        // With no fix the page shows the GPS message before any search.
        assertEquals(app.getString(R.string.message_gps_localisation), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());

        // A radius the server refuses: status INVALID_REQUEST.
        setDevicePosition(33.5731, -7.5898);
        // Radius 0 gets an error status from the server; its message comes without the
        // change-radius button that the empty result above showed.
        setRadius("0");
        // The floating button reruns the search with the new position and radius.
        fab.performClick();
        waitUntil(() -> error.getText().toString().equals("The mosque search is not available right now."));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_error_mosque).getVisibility());

        setRadius("5000");
        // With the server stopped, the next search fails to connect.
        server.stop();
        fab.performClick();
        waitUntil(() -> error.getText().toString().equals("No connection. Check the network and try again."));
        assertEquals(View.VISIBLE, error.getVisibility());

        // A new server may get a different address, so url_mosque is set again before the refresh.
        server = PlacesServer.start(0, CSV);
        GlobalVariables.url_mosque = server.getUrl();
        fab.performClick();
        ListView list = mosqueList(main, 3);
        // From this position Ould El Hamra is about 4010 m away, the third of three rows.
        assertRow(list, 2, "Mosquée Ould El Hamra", 4010, " km");
        assertEquals(View.INVISIBLE, error.getVisibility());
    }

    @Test
    public void pageMarkedVisibleBeforeItIsAddedSearchesOnceShownAndMosquesUnderAMetreApartKeepNearestFirst()
            throws Exception {
        // About 1.9 m and 1.2 m north of the device, the farther one served first.
        File csv = new File("target/tmp/close.csv");
        // The farther mosque comes first in the CSV and the two lie about 0.7 m apart, so Near can
        // only come first if the list compares distances finer than whole metres.
        Files.write(csv.toPath(), ("id,name,vicinity,lat,lng\nfar,Far,Here,33.574017,-7.5930\n"
                + "near,Near,Here,33.574011,-7.5930\n").getBytes(StandardCharsets.UTF_8));
        server.stop();
        // stopServer stops this replacement at the end.
        server = PlacesServer.start(0, csv.getPath());
        GlobalVariables.url_mosque = server.getUrl();
        setDevicePosition(33.5740, -7.5930);

        // The visibility hint arrives before the fragment has a host or a view; the search must
        // still run once the page is attached.
        MosqueFragment page = new MosqueFragment();
        page.setUserVisibleHint(true); // as a pager does for the page it opens on
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView list = (ListView) page.getView().findViewById(R.id.list_view_mosque);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        assertEquals("Near", text(list.getAdapter().getView(0, null, list), R.id.txt_mosque_name));
        assertEquals("Far", text(list.getAdapter().getView(1, null, list), R.id.txt_mosque_name));
    }

    private void setRadius(String metres) {
        // commit writes synchronously, so the value is stored before the test goes on.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_settings_radius_mosque), metres).commit();
    }

    /**
     * Polls until the list is visible and holds exactly count rows, then hands it back for row
     * checks.
     */
    private static ListView mosqueList(MainActivity main, int count) {
        ListView list = (ListView) main.findViewById(R.id.list_view_mosque);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == count);
        return list;
    }

    /** The row's name, and its distance text in the unit given, within 1 % of the metres expected. */
    private static void assertRow(ListView list, int position, String name, double metres, String unit) {
        // Builds the row view from the adapter instead of reading a visible child, so any position
        // can be checked.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(name, text(row, R.id.txt_mosque_name));
        String distance = text(row, R.id.txt_mosque_distance);
        // The text must be digits, a point, two decimals and the unit; the failure message is the
        // text itself.
        assertTrue(distance, distance.matches("\\d+\\.\\d\\d" + unit));
        // The number is everything before the first space, e.g. "875.31" from "875.31 m".
        double value = Double.parseDouble(distance.substring(0, distance.indexOf(' ')));
        double shown = unit.equals(" km") ? value * 1000 : value;
        // Tolerance is 1 % of the expected metres, which covers the two-decimal rounding.
        assertEquals(distance, metres, shown, metres * 0.01);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static GoogleMap googleMap(MapMosqueActivity map) {
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager()
                .findFragmentById(R.id.map_mosque);
        // One-element array so the callback lambda can hand the map back.
        GoogleMap[] ready = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> ready[0] = googleMap);
        // idle lets the map callback run; if it has not fired, null comes back.
        idle();
        return ready[0];
    }
}
