/*
 * Lets the user set their location either from a GPS fix or by handing off to a manual search
 * screen. The GPS button checks the coarse-location permission, reads coordinates into
 * myLat/myLon, then runs a background lookup of nearby cities through LocationHelper. The number
 * of matches decides the next step: none opens manual search, exactly one is saved at once, and
 * several go to a picker activity along with the coordinates. When permission has to be asked for,
 * the flow stops and restarts from onRequestPermissionsResult once it is granted; the activity
 * finishes whenever it hands off or saves.
 */
package com.jaldalor.salati.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.jaldalor.salati.R;
import com.jaldalor.salati.models.City;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.GPSTracker;
import com.jaldalor.salati.utils.GlobalVariables;
import com.jaldalor.salati.utils.PreferencesManager;
import com.jaldalor.salati.utils.helper.DbHelperPrayer;
import com.jaldalor.salati.utils.helper.LocationHelper;

import java.util.ArrayList;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;

public class SearchLocationDialog extends Activity {
    private LocationHelper locationHelper;
    private double myLat;
    private double myLon;
    private Button localisationButton;
    private Button manualSearchButton;
    /**
     * True only when the latest reading produced a usable fix; getCitiesByGPS checks it right
     * after getLocation sets it.
     */
    private boolean gps = false;
    /**
     * At most one lookup is tracked; startLoadingCityGps cancels an unfinished one before
     * replacing it.
     */
    private LoadCitiesByGPS loadCitiesByGPS;
    private static final int REQUEST_LOCATION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Functions.setLocale(getApplicationContext());
        setContentView(R.layout.activity_search_location_dialog);
        initLayout();

        // The helper is needed by the background lookup, so if opening it throws SQLiteException
        // the activity shows an error and closes instead of continuing without it.
        try {
            locationHelper = new LocationHelper(getApplicationContext());
        } catch (SQLiteException e) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.message_error_unknown),
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * An unfinished lookup is cancelled and its progress dialog closed, so neither outlives the
     * activity.
     */
    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask skips onPostExecute, so the progress dialog is dismissed here
        // explicitly; it exists once execute has run onPreExecute.
        cancelLoadingCityGps();
        if (loadCitiesByGPS != null) {
            loadCitiesByGPS.progress.dismiss();
        }
        super.onDestroy();
    }

    private void initLayout() {
        localisationButton = (Button) findViewById(R.id.btn_localisation);
        manualSearchButton = (Button) findViewById(R.id.btn_manual_location);
        localisationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCitiesByGPS();
            }
        });

        manualSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openManualSearchDialog();
            }
        });

    }

    private void openManualSearchDialog() {
        Intent searchIntent = new Intent(getApplicationContext(), SearchManualLocationActivity.class);
        startActivity(searchIntent);
        // Finishing removes this chooser, so returning from the next screen does not land back
        // here.
        finish();
    }

    private void openGPSCitiesSearchDialog(final ArrayList<City> cities) {
        Intent searchIntent = new Intent(getApplicationContext(), SearchGPSLocationActivity.class);
        // The list travels as a Serializable extra, and the coordinates go with it so the picker
        // has the GPS position as well as the candidates.
        searchIntent.putExtra("cities", cities);
        searchIntent.putExtra("lat", myLat);
        searchIntent.putExtra("lon", myLon);
        startActivity(searchIntent);
        finish();
    }

    /**
     * Runs only when permission is already held; otherwise mayRequestLocation starts the request
     * and this method is called again from onRequestPermissionsResult.
     */
    private void getCitiesByGPS() {
        if (mayRequestLocation()) {
            getLocation();
            // Without a fix no lookup starts and the user only sees a message.
            if (gps) {
                startLoadingCityGps();
            } else {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.message_gps_localisation),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private void cancelLoadingCityGps() {
        if (loadCitiesByGPS != null && loadCitiesByGPS.getStatus() != AsyncTask.Status.FINISHED) {
            loadCitiesByGPS.cancel(true);
        }
    }

    private void startLoadingCityGps() {
        cancelLoadingCityGps();
        loadCitiesByGPS = new LoadCitiesByGPS();
        loadCitiesByGPS.execute();
    }

    /**
     * Replaces the city's stored coordinates with the device's own reading, saves it, broadcasts
     * the location change and clears the first-time and custom-prayer-settings flags before
     * closing.
     */
    public void getSelectedCity(City city) {
        city.setLatitude(myLat);
        city.setLongitude(myLon);
        new DbHelperPrayer(getApplicationContext()).addLocation(city);
        Intent intent = new Intent();
        intent.setAction(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION);
        sendBroadcast(intent);
        PreferencesManager preferenceManager = new PreferencesManager(getApplicationContext());
        preferenceManager.setFirstTime(false);
        preferenceManager.setCustomPrayerSettings(false);
        finish();
    }

    // get coordinates from gps
    private void getLocation() {
        GPSTracker gpsTracker = new GPSTracker(getApplicationContext());
        if (gpsTracker.canGetLocation()) {
            myLat = gpsTracker.getLatitude();
            myLon = gpsTracker.getLongitude();
            // A reading of exactly 0,0 counts as no fix: lat 0.0 and lon 0.0 gives false, while
            // lat 0.0 and lon 3.2 gives true.
            gps = myLat != 0 || myLon != 0;
        } else {
            gps = false;
        }
    }

    /**
     * Returns true when permission is granted, or below Android M, where it is granted at install.
     * Otherwise it shows a rationale dialog or the system prompt and returns false.
     */
    private boolean mayRequestLocation() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.e("checkSelfPermission", "true");
                return true;
            }
            if (shouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION)) {
                Log.e("should Show Permission", "if");
                showMessageOKCancel(getString(R.string.permission_rationale),
                        new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
                            }
                        }, new DialogInterface.OnClickListener() {
                            // Declining leaves the activity as it is; the dialog is not
                            // cancelable, so one of the two buttons must be pressed.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            } else {
                Log.e("should Show Permission", "else");
                requestPermissions(new String[]{ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String []
            permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOCATION) {
            Log.e("on Permissions Result", "if");
            // An interrupted request yields an empty array, and a denial yields a non-granted
            // value; in both cases nothing further happens.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("on Permissions Result", "granted");
                getCitiesByGPS();
            }
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener
            , DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(this).setCancelable(false).setMessage(message)
                .setPositiveButton(getString(R.string.title_btn_ok), okListener)
                .setNegativeButton(getString(R.string.title_btn_cancel), cancelListener)
                .create()
                .show();
    }

    // get cities by gps
    private class LoadCitiesByGPS extends AsyncTask<String, String, ArrayList<City>> {
        private ProgressDialog progress;
        ArrayList<City> cities = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(SearchLocationDialog.this);
            progress.setMessage(getString(R.string.message_loading_location));
            progress.show();
            // Manual search stays disabled while the lookup runs and is re-enabled in
            // onPostExecute.
            manualSearchButton.setEnabled(false);
        }

        @Override
        protected ArrayList<City> doInBackground(String... param) {
            // Runs off the UI thread and reads the coordinates that getLocation stored before
            // execute was called.
            return locationHelper.findCityGps(myLat, myLon);
        }

        @Override
        protected void onPostExecute(ArrayList<City> cityArrayList) {
            manualSearchButton.setEnabled(true);
            progress.dismiss();
            // Zero matches fall back to manual search, one match is saved directly, and two or
            // more are passed to the picker.
            if (cityArrayList.size() == 0) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.message_location_not_found),
                        Toast.LENGTH_LONG).show();
                openManualSearchDialog();
            } else if (cityArrayList.size() == 1) {
                getSelectedCity(cityArrayList.get(0));
            } else {
                openGPSCitiesSearchDialog(cityArrayList);
            }

        }
    }

}
