/*
 * Picks a location in two steps: a filterable, paged country list, then a filterable, paged city
 * list for the chosen country, shown in turn by a ViewSwitcher. Each list is filled by its own
 * AsyncTask querying LocationHelper. Editing a search field clears that list, resets its page to 1
 * and reloads. Scrolling to the end of a LoadMoreListView increments the page and appends. Each
 * start method cancels the running task of its list before executing a new one, so only one load
 * per list is active. getSelectedCountry moves to the city step; getSelectedCity saves the city,
 * broadcasts the change, logs an Answers event and closes the activity.
 */
package com.jaldalor.salati.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.jaldalor.salati.R;
import com.jaldalor.salati.adapters.CityAdapter;
import com.jaldalor.salati.adapters.CountryAdapter;
import com.jaldalor.salati.models.City;
import com.jaldalor.salati.models.Country;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.GlobalVariables;
import com.jaldalor.salati.utils.PreferencesManager;
import com.jaldalor.salati.utils.helper.DbHelperPrayer;
import com.jaldalor.salati.utils.helper.LocationHelper;
import com.jaldalor.salati.widgets.LoadMoreListView;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.util.ArrayList;

public class SearchManualLocationActivity extends Activity {
    private static final String screenName = "Search Screen";
    private LoadMoreListView listView_country;
    private LoadMoreListView listView_city;
    private EditText et_search_country;
    private EditText et_search_city;
    private Button returnButton;
    private Button cancelButton;
    private ViewSwitcher viewSwitcher_search;
    private CountryAdapter countryAdapter;
    private CityAdapter cityAdapter;
    private ArrayList<Country> countryArrayList = new ArrayList<>();
    private ArrayList<City> cityArrayList = new ArrayList<>();
    /**
     * Starts as an empty Country until getSelectedCountry replaces it; LoadCities returns nothing
     * while its code is null.
     */
    private Country selectedCountry = new Country();
    private LocationHelper locationHelper;
    /**
     * Pages are 1-based; page 1 shows the central progress bar, and later pages use the list's
     * load-more footer.
     */
    private int pageCountry = 1;
    private int pageCity = 1;
    /**
     * Set to false after a page comes back empty, which stops further load-more requests until a
     * new query or the return button resets it to true.
     */
    private Boolean isMoreCountry = true;
    private Boolean isMoreCity = true;
    private LoadCities loadCities;
    private ProgressBar progressBarCity;
    private ProgressBar progressBarCountry;
    private LoadAllCountries loadAllCountries;
    private PreferencesManager preferenceManager;

    @Override
    protected void onResume() {
        super.onResume();
    }

    private static final int REQUEST_LOCATION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        preferenceManager = new PreferencesManager(getApplicationContext());
        Functions.setLocale(getApplicationContext());
        setContentView(R.layout.activity_search_manual_location);

        initLayout();
        setTitle(getString(R.string.title_search_country));
        initComponents();

        // On failure the early return keeps the adapters and the first load from being set up
        // without a helper.
        try {
            locationHelper = new LocationHelper(getApplicationContext());
        } catch (SQLiteException e) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.message_error_unknown),
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        countryAdapter = new CountryAdapter(SearchManualLocationActivity.this, countryArrayList);
        listView_country.setAdapter(countryAdapter);
        cityAdapter = new CityAdapter(SearchManualLocationActivity.this, cityArrayList);
        listView_city.setAdapter(cityAdapter);
        // Loads the first page of countries with the initial, empty query.
        startLoadingCountry();

        if(Functions.isShowAdsInterstitial(getApplicationContext()))
            Functions.showInterstitialAd(getApplicationContext());


    }

    private void initLayout() {
        listView_country = (LoadMoreListView) findViewById(R.id.listView_country);
        listView_city = (LoadMoreListView) findViewById(R.id.listView_city);
        et_search_country = (EditText) findViewById(R.id.et_search_country);
        et_search_city = (EditText) findViewById(R.id.et_search_city);
        viewSwitcher_search = (ViewSwitcher) findViewById(R.id.viewSwitcher_search);
        progressBarCountry = (ProgressBar) findViewById(R.id.progressBar_search_country);
        progressBarCity = (ProgressBar) findViewById(R.id.progressBar_search_city);
        returnButton = (Button) findViewById(R.id.btn_return_search);
        cancelButton = (Button) findViewById(R.id.btn_cancel_search);
    }

    private void initComponents() {

        listView_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        listView_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Goes back to the country step and resets all city state. Clearing the field runs the
        // city watcher, which starts a load; the cancel that follows stops it, so a late result
        // cannot refill the list that was just cleared.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnButton.setVisibility(View.GONE);
                setTitle(getString(R.string.title_search_country));
                viewSwitcher_search.showPrevious();
                cityArrayList.clear();
                cityAdapter.notifyDataSetChanged();
                et_search_city.setText("");
                cancelLoadingCity();
                isMoreCity = true;
                pageCity = 1;

            }
        });
        et_search_country.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit restarts from page 1; startLoadingCountry cancels the task for the
                // previous text, so its rows are not appended to the new results.
                countryArrayList.clear();
                countryAdapter.notifyDataSetChanged();
                isMoreCountry = true;
                pageCountry = 1;
                startLoadingCountry();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_search_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cityArrayList.clear();
                cityAdapter.notifyDataSetChanged();
                isMoreCity = true;
                pageCity = 1;
                startLoadingCity();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView_country.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {

                // The page is incremented before the task reads it. For example, pages 1 and 2
                // return rows and page 3 returns none, so isMoreCountry becomes false, and the
                // next scroll only closes the footer without querying.
                if (isMoreCountry) {
                    pageCountry++;
                    startLoadingCountry();
                } else {
                    listView_country.onLoadMoreComplete();
                }

            }
        });

        listView_city.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {

                if (isMoreCity) {
                    pageCity++;
                    startLoadingCity();
                } else {
                    listView_city.onLoadMoreComplete();
                }

            }
        });

    }

    public void getSelectedCountry(Country country) {
        // Ignores a null country or one with an empty code, so the view does not switch to an
        // empty city search.
        if (country != null && !country.getCountryCode().isEmpty()) {
            selectedCountry = country;
            setTitle(getString(R.string.title_search_city));
            viewSwitcher_search.showNext();
            returnButton.setVisibility(View.VISIBLE);
            // pageCity is 1 here, because it starts at 1 and the return button resets it, so the
            // central progress bar is shown.
            startLoadingCity();
        }
    }

    /**
     * Saves the city with its own coordinates, unlike the GPS flow, which overwrites them with the
     * device position.
     */
    public void getSelectedCity(City city) {
        new DbHelperPrayer(getApplicationContext()).addLocation(city);
        Intent intent = new Intent();
        intent.setAction(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION);
        sendBroadcast(intent);
        sendEventCrashlytics(city);
        preferenceManager.setFirstTime(false);
        preferenceManager.setCustomPrayerSettings(false);
        finish();
    }

    /**
     * Logs a content-view event named "city country" with type "Manual" and the city id as content
     * id.
     */
    private void sendEventCrashlytics(City city) {
        Answers.getInstance().logContentView(new ContentViewEvent()
            .putContentName(city.getName() + " " + city.getCountryName())
            .putContentType("Manual")
            .putContentId(String.valueOf(city.getId())));
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadAllCountries extends AsyncTask<String, String, ArrayList<Country>> {

        /**
         * Captured when the task is constructed on the UI thread, so each task searches the text
         * present when it started, as typed (LocationHelper binds it as a parameter). pageCountry,
         * in contrast, is read from the field when the background work and the result callback
         * run.
         */
        String query = et_search_country.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first page shows the central progress bar; later pages rely on the footer
            // that LoadMoreListView shows.
            if (pageCountry == 1) {
                progressBarCountry.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ArrayList<Country> doInBackground(String... param) {
            return locationHelper.getAllCountry(pageCountry, query);

        }

        @Override
        protected void onPostExecute(ArrayList<Country> countries) {
            // An empty page marks the end of the results, so later load-more calls stop querying.
            if (countries.size() == 0) {
                isMoreCountry = false;
            }

            countryArrayList.addAll(countries);
            countryAdapter.notifyDataSetChanged();
            // Releases whichever indicator was used for this page: the progress bar for page 1,
            // the load-more footer otherwise.
            if (pageCountry == 1) {
                progressBarCountry.setVisibility(View.GONE);
            } else {
                listView_country.onLoadMoreComplete();
            }
        }
    }

    private void cancelLoadingCountry() {
        if (loadAllCountries != null && loadAllCountries.getStatus() != AsyncTask.Status.FINISHED) {
            loadAllCountries.cancel(true);
        }
    }

    private void startLoadingCountry() {
        cancelLoadingCountry();
        loadAllCountries = new LoadAllCountries();
        loadAllCountries.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadCities extends AsyncTask<String, String, ArrayList<City>> {

        /**
         * Captured when the task is created, like the country query, so each task searches the
         * city text present when it started.
         */
        String query = et_search_city.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pageCity == 1) {
                progressBarCity.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ArrayList<City> doInBackground(String... param) {
            // With no country code there is nothing to search; the empty result then sets
            // isMoreCity to false.
            if (selectedCountry.getCountryCode() == null) {
                return new ArrayList<>();
            }
            return locationHelper.findCityByCountry(selectedCountry
                    .getCountryCode(), pageCity, query);

        }

        @Override
        protected void onPostExecute(ArrayList<City> cities) {
            if (cities.size() == 0) {
                isMoreCity = false;
            }

            // Page 1 replaces the list rather than appending to it, so a reload never shows rows
            // from an earlier query.
            if (pageCity == 1) {
                cityArrayList.clear();
            }

            cityArrayList.addAll(cities);
            cityAdapter.notifyDataSetChanged();
            if (pageCity == 1) {
                progressBarCity.setVisibility(View.GONE);
            } else {
                listView_city.onLoadMoreComplete();
            }
        }
    }

    private void cancelLoadingCity() {
        if (loadCities != null && loadCities.getStatus() != AsyncTask.Status.FINISHED) {
            loadCities.cancel(true);
        }
    }

    private void startLoadingCity() {
        cancelLoadingCity();
        loadCities = new LoadCities();
        loadCities.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both loads so neither delivers results after the activity is destroyed.
        cancelLoadingCity();
        cancelLoadingCountry();

    }

}
