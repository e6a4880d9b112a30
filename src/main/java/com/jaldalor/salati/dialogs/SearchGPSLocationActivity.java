/*
 * Shows the candidate cities passed in the intent and saves the one chosen as the location.
 * getSelectedCity is public and not called in this class; when it runs it replaces the city's
 * coordinates with the passed lat and lon if both are present, stores the city, broadcasts the
 * change, logs an event, clears two preference flags and finishes.
 */
package com.jaldalor.salati.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.jaldalor.salati.R;
import com.jaldalor.salati.adapters.CityAdapter;
import com.jaldalor.salati.models.City;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.GlobalVariables;
import com.jaldalor.salati.utils.PreferencesManager;
import com.jaldalor.salati.utils.helper.DbHelperPrayer;
import com.jaldalor.salati.widgets.LoadMoreListView;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.util.ArrayList;

public class SearchGPSLocationActivity extends Activity {

    private LoadMoreListView listView_city;
    private PreferencesManager preferenceManager;
    private ArrayList<City> cityArrayList = new ArrayList<>();
    private CityAdapter cityAdapter;
    private double myLat;
    private double myLon;

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        preferenceManager = new PreferencesManager(this.getApplicationContext());
        Functions.setLocale(this.getApplicationContext());

        setContentView(R.layout.activity_search_gps_location);

        listView_city = (LoadMoreListView) findViewById(R.id.listView_city);

        cityAdapter = new CityAdapter(SearchGPSLocationActivity.this, cityArrayList);
        listView_city.setAdapter(cityAdapter);

        // With no "cities" extra the screen closes at once.
        if (getIntent().hasExtra("cities")) {
            ArrayList<City> cities = getIntent().getParcelableArrayListExtra("cities");
            // -200.0 marks a missing coordinate
            myLat = getIntent().getDoubleExtra("lat", -200.0);
            myLon = getIntent().getDoubleExtra("lon", -200.0);
            cityArrayList.addAll(cities);
            cityAdapter.notifyDataSetChanged();
        } else {
            finish();
        }

    }

    public void getSelectedCity(City city) {

        // Coordinates are overwritten only when both were passed; otherwise the city keeps its own
        // values.
        if (myLat != -200.0 && myLon != -200.0) {
            city.setLatitude(myLat);
            city.setLongitude(myLon);
        }
        DbHelperPrayer dbHelperPrayer = new DbHelperPrayer(getApplicationContext());
        dbHelperPrayer.addLocation(city);

        Intent in = new Intent();
        // Broadcast after the location is stored, so receivers that reload see the new city.
        in.setAction(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION);
        sendBroadcast(in);
        sendEventCrashlytics(city);
        preferenceManager.setFirstTime(false);
        // Both flags are cleared on every pick.
        preferenceManager.setCustomPrayerSettings(false);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * Content name joins city and country with a space, e.g. "A" and "B" give "A B"; the id is
     * sent as text.
     */
    private void sendEventCrashlytics(City city) {
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(city.getName() + " " + city.getCountryName())
                .putContentType("GPS")
                .putContentId(String.valueOf(city.getId())));
    }

}
