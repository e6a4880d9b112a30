/*
 * Finds mosques around the device's position with a JSON web request and lists them, opening a map
 * for the one tapped. A search runs through getMosqueByGPS: mayRequestLocation checks the location
 * permission, getLocation fills myLat and myLon, and loadMosqueRequest queues a Volley request
 * whose response rebuilds mosqueArrayList, the list the adapter shows. Searches start when the
 * page first becomes visible, from the floating button, after a permission grant, and on return
 * from the radius settings screen. A tap stores the mosque in selectedMosque and shows a loaded
 * interstitial first, whose closing opens the map; otherwise the map opens at once.
 */
package com.jaldalor.salati.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jaldalor.salati.AppController;
import com.jaldalor.salati.R;
import com.jaldalor.salati.activities.MapMosqueActivity;
import com.jaldalor.salati.adapters.MosqueAdapter;
import com.jaldalor.salati.models.Mosque;
import com.jaldalor.salati.settings.PreferencesLocalisation;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.GPSTracker;
import com.jaldalor.salati.utils.GlobalVariables;
import com.jaldalor.salati.utils.PreferencesManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MosqueFragment extends Fragment {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 0;
    final String TAG = MosqueFragment.class.getSimpleName();
    /**
     * Put on every mosque request, so onDestroyView can cancel all of them with one call.
     */
    String tag_json_load_mosque = "tag_json_load_mosque";
    /**
     * Set by initLayout and read later for the error strings in the response callbacks, so
     * initLayout must run before any search.
     */
    private Resources resources;
    private Functions functions = new Functions();
    private PreferencesManager preferencesManager;
    /**
     * Device position from the last getLocation call. It is used to build the URL, to compute each
     * mosque's distance, and is passed on to the map screen.
     */
    private double myLat, myLon;
    /**
     * True only when GPSTracker could give a location and that location was not exactly (0, 0).
     */
    private boolean gps = false;

    private MosqueAdapter mosqueAdapter;
    /**
     * The same instance the adapter wraps. It is only cleared and refilled, never replaced, so
     * notifyDataSetChanged is enough to show new rows.
     */
    private ArrayList<Mosque> mosqueArrayList = new ArrayList<>();

    private ListView listView;
    private FloatingActionButton fab;
    private ProgressBar mosqueProgressBar;
    private TextView errorTextView;
    private Button changeRadiusButton;

    /**
     * Stays true until a search returns status OK, so automatic searches on visibility keep
     * retrying after errors or empty results.
     */
    private Boolean isFirstTime = true;
    private static final String screenName = "Mosque Screen";

    InterstitialAd mInterstitialAd;

    /**
     * Starts as an empty Mosque so openMapActivity always has an object. The click handler
     * replaces it before the ad or the map is shown.
     */
    Mosque selectedMosque = new Mosque();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.e(TAG + "isVisibleToUser", isVisibleToUser + "");
        // The first search runs when the page becomes visible to the user. A page marked visible
        // before its view exists searches once onCreateView has built it.
        if (isVisibleToUser && isFirstTime && getView() != null) {
            getMosqueByGPS();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the settings screen starts a new search, so a changed radius takes
        // effect as soon as the user returns.
        if (requestCode == GlobalVariables.request_code_mosque) {
            getMosqueByGPS();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because initLayout, called from onCreateView, reads the language from it.
        preferencesManager = new PreferencesManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("Mosque fragment", "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_mosque, container, false);
        initLayout(rootView);

        mosqueAdapter = new MosqueAdapter(getActivity(), mosqueArrayList);
        listView.setAdapter(mosqueAdapter);

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getActivity());

        mInterstitialAd.setAdUnitId(GlobalVariables.interstitialAd_unit_id);

        // An interstitial is shown only once. Closing it loads the next one and opens the map for
        // the selectedMosque the click handler stored before show().
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                openMapActivity();
            }

        });

        // The first ad load starts here, so an ad may be ready by the user's first tap.
        requestNewInterstitial();

        setUpAdmobBanner(rootView);
        // A restored page waits for the pager, which marks it visible again once its view exists.
        if (getUserVisibleHint() && isFirstTime && savedInstanceState == null) {
            getMosqueByGPS();
        }
        return rootView;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(GlobalVariables.debug_phone).build();

        // Loading is asynchronous, and isLoaded() stays false until it completes.
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpAdmobBanner(View view) {
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(GlobalVariables.debug_phone)
                .build();
        AdView adView = (AdView) view.findViewById(R.id.adMobView);
        adView.loadAd(adRequest);
    }

    private void showErrorGpsLayout() {
        errorTextView.setVisibility(View.VISIBLE);
        // The radius button stays hidden because the failure lies in getting a position, not in
        // the radius.
        changeRadiusButton.setVisibility(View.INVISIBLE);
        mosqueProgressBar.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    public void initAction() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns the whole search chain whatever isFirstTime holds.
                getMosqueByGPS();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                selectedMosque = mosqueArrayList.get(position);

                // If the ad has not finished loading, the map opens directly, so the tap still
                // leads somewhere.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    openMapActivity();
                }
            }
        });

        changeRadiusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startMosqueSetting = new Intent(getActivity(), PreferencesLocalisation.class);
                // The result comes back through onActivityResult under request_code_mosque, which
                // starts a new search.
                startActivityForResult(startMosqueSetting, GlobalVariables.request_code_mosque);
            }
        });
    }

    private void openMapActivity() {
        Intent mapIntent = new Intent(getActivity(), MapMosqueActivity.class);

        // The mosque's position and name come first, then the device position, each under its own
        // key.
        mapIntent.putExtra(GlobalVariables.keyLat, selectedMosque.getLatitude());
        mapIntent.putExtra(GlobalVariables.keyLng, selectedMosque.getLongitude());
        mapIntent.putExtra(GlobalVariables.keyName, selectedMosque.getName());
        mapIntent.putExtra(GlobalVariables.keyLatitude, myLat);
        mapIntent.putExtra(GlobalVariables.keyLongitude, myLon);

        startActivity(mapIntent);
    }

    public void initComponents(View view) {
        listView = (ListView) view.findViewById(R.id.list_view_mosque);
        fab = (FloatingActionButton) view.findViewById(R.id.fab_mosque);
        mosqueProgressBar = (ProgressBar) view.findViewById(R.id.progressBar_mosque);
        errorTextView = (TextView) view.findViewById(R.id.tv_error_mosque);
        changeRadiusButton = (Button) view.findViewById(R.id.btn_error_mosque);

        // Listeners are attached only after every view field above is assigned, since they use
        // those fields.
        initAction();
    }

    public void initLayout(View view) {
        String defaultLanguage = preferencesManager.getDefaultLanguage();

        // An empty preference means the device default locale. Otherwise the stored language code
        // becomes the locale of these resources.
        if (!defaultLanguage.isEmpty()) {
            Locale locale = new Locale(defaultLanguage);
            resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            conf.locale = locale;
            resources.updateConfiguration(conf, dm);
        } else {
            resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            conf.locale = Locale.getDefault();
            resources.updateConfiguration(conf, dm);
        }

        initComponents(view);
    }

    private void getLocation() {
        // The local gps shadows the field, which is why the field is written through this.gps.
        GPSTracker gps = new GPSTracker(getActivity());
        if (gps.canGetLocation()) {
            myLat = gps.getLatitude();
            myLon = gps.getLongitude();
            // A reported position of exactly (0, 0) counts as no fix, so no request is sent for
            // it.
            if (myLat == 0 && myLon == 0) {
                this.gps = false;
            } else {
                this.gps = true;
            }
        } else {
            this.gps = false;
        }
    }

    public String getLienPlace(double lat, double lng, int radius, String language) {

        // Appends location, radius and language with "&"; for example, lat 33.5, lng -7.6, radius
        // 5000 and "fr" add "&location=33.5,-7.6&radius=5000&language=fr" to url_mosque.
        return GlobalVariables.url_mosque + "&location=" + lat + "," + lng
                + "&radius=" + radius + "&language=" + language;
    }

    private void loadMosqueRequest() {
        // While the request is pending only the progress bar is visible; each callback decides
        // what to show afterwards.
        mosqueProgressBar.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.INVISIBLE);
        changeRadiusButton.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);

        String defaultLanguage = preferencesManager.getDefaultLanguage();
        // An empty language preference falls back to the device's language code.
        if (defaultLanguage.isEmpty()) {
            defaultLanguage = Locale.getDefault().getLanguage();
        }

        // Integer.parseInt throws NumberFormatException unless the preference holds a whole
        // number; the value goes into the URL unchanged.
        int radius = Integer.parseInt(preferencesManager.getDefaultRadiusMosque());

        String urlMosque = getLienPlace(myLat, myLon, radius, defaultLanguage);
        Log.e("urlMosque", urlMosque);

        // Creating volley request obj
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                urlMosque, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("loadMosqueRequest", response.toString());

                        try {
                            String status = response.getString(GlobalVariables.keyStatus);
                            // The response's status field picks the branch: "OK" fills the list,
                            // "ZERO_RESULTS" offers a radius change, and anything else shows the
                            // service error.
                            switch (status) {
                                case "OK":
                                    // The list is cleared before refilling, so rows from an
                                    // earlier search do not remain.
                                    mosqueArrayList.clear();
                                    JSONArray arrayMosque = response.getJSONArray(GlobalVariables.keyResults);

                                    for (int i = 0; i < arrayMosque.length(); i++) {
                                        JSONObject objetMosque = arrayMosque.getJSONObject(i);

                                        Mosque mosque = new Mosque();
                                        mosque.setId(objetMosque.getString(GlobalVariables.keyId));
                                        mosque.setName(objetMosque.getString(GlobalVariables.keyName));
                                        mosque.setVicinity(objetMosque.getString(GlobalVariables.keyVicinity));

                                        // Each result's coordinates sit in a nested location
                                        // object inside geometry.
                                        double mosqueLat = objetMosque.getJSONObject(GlobalVariables.keyGeometry)
                                                .getJSONObject(GlobalVariables.keylocation).getDouble(GlobalVariables.keyLat);
                                        mosque.setLatitude(mosqueLat);

                                        double mosqueLng = objetMosque.getJSONObject(GlobalVariables.keyGeometry)
                                                .getJSONObject(GlobalVariables.keylocation).getDouble(GlobalVariables.keyLng);
                                        mosque.setLongitude(mosqueLng);

                                        // distanceBetween writes the distance in metres to
                                        // results[0]. A one-element array suffices because the
                                        // bearings it can also return are not read.
                                        float[] results = {0};
                                        Location.distanceBetween(myLat, myLon, mosqueLat, mosqueLng, results);
                                        mosque.setDistance(results[0]);
                                        mosqueArrayList.add(mosque);
                                    }

                                    // The order comes from Mosque's own Comparable implementation.
                                    Collections.sort(mosqueArrayList);

                                    // Only a successful search stops the automatic retries from
                                    // setUserVisibleHint and onCreateView.
                                    isFirstTime = false;

                                    errorTextView.setVisibility(View.INVISIBLE);
                                    changeRadiusButton.setVisibility(View.INVISIBLE);

                                    mosqueAdapter.notifyDataSetChanged();
                                    listView.setVisibility(View.VISIBLE);

                                    if (Functions.isShowAdsInterstitial(getActivity())) {
                                        Functions.showInterstitialAd(getActivity());
                                    }
                                    break;
                                case "ZERO_RESULTS":
                                    mosqueArrayList.clear();
                                    mosqueAdapter.notifyDataSetChanged();
                                    // Integer division: a radius preference of 2500 appears as 2
                                    // in the message.
                                    errorTextView.setText(resources.getString(R.string.message_mosque_not_found,
                                            Integer.valueOf(preferencesManager.getDefaultRadiusMosque()) / 1000));
                                    errorTextView.setVisibility(View.VISIBLE);
                                    // Only this branch shows the button that opens the radius
                                    // settings.
                                    changeRadiusButton.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.INVISIBLE);
                                    break;
                                default:
                                    mosqueArrayList.clear();
                                    mosqueAdapter.notifyDataSetChanged();
                                    errorTextView.setText(resources.getString(R.string.message_service_not_found));
                                    errorTextView.setVisibility(View.VISIBLE);
                                    changeRadiusButton.setVisibility(View.INVISIBLE);
                                    listView.setVisibility(View.INVISIBLE);
                                    break;
                            }
                        } catch (JSONException e) {
                            // A missing or mistyped JSON field lands here and is shown as the same
                            // service error.
                            errorTextView.setText(resources.getString(R.string.message_service_not_found));
                            errorTextView.setVisibility(View.VISIBLE);
                            changeRadiusButton.setVisibility(View.INVISIBLE);
                            listView.setVisibility(View.INVISIBLE);
                        }

                        // Runs after every branch, including the catch, so the progress bar never
                        // stays up once a response arrives.
                        mosqueProgressBar.setVisibility(View.INVISIBLE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("loadMosqueRequest", "Error: " + error.getMessage());
                // The message text is built by functions.getErrorRequest from the Volley error.
                errorTextView.setText(functions.getErrorRequest(error, getActivity()));
                errorTextView.setVisibility(View.VISIBLE);
                mosqueArrayList.clear();
                mosqueAdapter.notifyDataSetChanged();
                mosqueProgressBar.setVisibility(View.INVISIBLE);
                changeRadiusButton.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.INVISIBLE);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_load_mosque);
    }

    private void getMosqueByGPS() {
        // Without the permission, this returns without searching, and onRequestPermissionsResult
        // restarts the search once access is granted.
        if (mayRequestLocation()) {
            getLocation();
            if (gps) {
                loadMosqueRequest();
            } else {
                errorTextView.setText(getString(R.string.message_gps_localisation));
                showErrorGpsLayout();
            }
        }
    }

    private boolean mayRequestLocation() {
        // Before API 23, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Log.e("checkSelfPermission", "true");
            return true;
        } else {
            // True after an earlier denial, so an explanation dialog is shown before asking again.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Log.e("should Show Permission", "if");
                showMessageOKCancel(getString(R.string.permission_rationale), new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
                    }
                }, new DialogInterface.OnClickListener() {
                    // Cancel does nothing; the search stays stopped until another trigger such as
                    // the floating button.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
                );
            } else {
                Log.e("should Show Permission", "else");
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            }
            // Returns false on both paths; the search continues only from
            // onRequestPermissionsResult.
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOCATION) {
            Log.e("on Permissions Result", "if");
            // One permission was asked for, so one result is expected. A denial, or an empty array
            // from an interrupted request, leaves the search stopped.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("on Permissions Result", "granted");
                getMosqueByGPS();
            }
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener,
                                     DialogInterface.OnClickListener cancelListener) {
        // Not cancelable, so the dialog closes only through its two buttons.
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(getString(R.string.title_btn_ok), okListener)
                .setNegativeButton(getString(R.string.title_btn_cancel), cancelListener)
                .create()
                .show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled Volley requests do not deliver their callbacks, so no response touches the
        // views of a destroyed layout.
        AppController.getInstance().getRequestQueue().cancelAll(tag_json_load_mosque);
    }
}
