/*
 * Shows a compass whose arrow points from the city stored in the prayer database toward the fixed
 * coordinates in qiblaLat and qiblaLong. When the fragment becomes visible, getLocation reads that
 * city, fills the city and country labels in the chosen language and calls setCompass. setCompass
 * rotates the arrow bitmap by the great-circle bearing and centers it on the dial. While resumed,
 * the fragment listens to the orientation sensor and turns the whole composed image against the
 * device heading, so the arrow keeps its direction on the ground. The sensor listener is
 * registered in onResume and removed in onPause.
 */
package com.jaldalor.salati.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldalor.salati.R;
import com.jaldalor.salati.models.City;
import com.jaldalor.salati.utils.Functions;
import com.jaldalor.salati.utils.GlobalVariables;
import com.jaldalor.salati.utils.PreferencesManager;
import com.jaldalor.salati.utils.helper.DbHelperPrayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class QiblaFragment extends Fragment implements SensorEventListener {

    private static final String screenName = "Qibla Screen";
    /**
     * Target point that every bearing is computed toward; the locals with the same names in
     * getLocation hold the city instead.
     */
    public static final double qiblaLat = 21.42251;
    public static final double qiblaLong = 39.82621;
    Bitmap bitmapFinal;
    /**
     * Angle in degrees the image was last animated to; the next animation starts from it, so turns
     * continue from where the previous one ended.
     */
    private float currentDegree = 0f;
    private SensorManager mSensorManager;
    private ImageView imageViewQibla;
    private TextView txt_city;
    private TextView txt_country;
    private PreferencesManager preferencesManager;

    /**
     * Gives the initial great-circle bearing from point 1 to point 2, with inputs in degrees and a
     * result in degrees from -180 to 180, clockwise from north. Example: two points on the equator
     * with lat1 = lat2 = 0 and long2 > long1 give y = sin(dLon) and x = 0, so atan2 returns 90
     * degrees, due east.
     */
    private static double getBearing(double lat1, double long1, double lat2, double long2) {

        // Degrees per radian, about 57.2958; dividing by it converts degrees to radians, and
        // multiplying by it converts them back.
        double RADIAN = 180.0 / Math.PI;

        lat1 = lat1 / RADIAN;
        lat2 = lat2 / RADIAN;

        long1 = long1 / RADIAN;
        long2 = long2 / RADIAN;

        double dLon = long2 - long1;

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        // atan2 takes the quadrant from the signs of y and x; a point straight north (dLon = 0,
        // lat2 > lat1) gives y = 0 and x > 0, so the bearing is 0.
        double bearing = RADIAN * Math.atan2(y, x);

        return bearing;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The location is refreshed each time the page is shown, so a city changed elsewhere
        // appears on return; this relies on onCreate and onCreateView having already set the
        // preferences manager and the views.
        if (isVisibleToUser) {
            getLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // for the system's orientation sensor registered listeners
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The sensor manager is set here so that onResume, which runs after onCreate, can register
        // against it.
        preferencesManager = new PreferencesManager(getActivity());
        // initialize your android device sensor capabilities
        mSensorManager = (SensorManager) getActivity().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_qibla, container, false);

        Functions.setLocale(getActivity());

        imageViewQibla = (ImageView) rootView.findViewById(R.id.imageViewCompass);
        txt_city = (TextView) rootView.findViewById(R.id.qibla_city);
        txt_country = (TextView) rootView.findViewById(R.id.qibla_country);

        setUpAdmobBanner(rootView);

        return rootView;
    }

    private void setUpAdmobBanner(View view) {

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.

        AdRequest.Builder adBuilder = new AdRequest.Builder();
        // Requests from the device identified by GlobalVariables.debug_phone receive test ads.
        adBuilder.addTestDevice(GlobalVariables.debug_phone);
        AdRequest adRequest = adBuilder.build();

        // Start loading the ad in the background.
        final AdView adView = (AdView) view.findViewById(R.id.adMobView);
        adView.loadAd(adRequest);

        // Hide the banner if the ad fails to load
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }
        });
    }

    private void getLocation() {

        DbHelperPrayer dbHelperPrayer;
        City city;

        try {
            // get Location from BD
            dbHelperPrayer = new DbHelperPrayer(getActivity());
            city = dbHelperPrayer.getLocationBD();

            // These locals shadow the static fields and hold the stored city's coordinates, which
            // setCompass uses as the starting point of the bearing.
            double qiblaLat = city.getLatitude();
            double qiblaLong = city.getLongitude();


            // A non-empty app language preference wins; an empty one falls back to the device
            // locale below, and both branches pick labels the same way.
            String prefLanguage = preferencesManager.getDefaultLanguage();
            if (!prefLanguage.isEmpty()) {

                switch (prefLanguage) {
                    case "fr":
                        txt_city.setText(city.getName());
                        txt_country.setText(city.getCountryNameFr());
                        break;
                    case "ar":
                    case "ur":
                    case "fa":
                        // A city without an Arabic name falls back to its default name, while the
                        // country always uses its Arabic name.
                        if (city.getNameAr() == null) {
                            txt_city.setText(city.getName());
                        } else {
                            txt_city.setText(city.getNameAr());
                        }
                        txt_country.setText(city.getCountryNameAr());
                        break;
                    // Any other language, English included, uses the default city and country
                    // names.
                    default:
                        txt_city.setText(city.getName());
                        txt_country.setText(city.getCountryName());
                        break;
                }
            } else {

                String lang = Locale.getDefault().getLanguage();

                switch (lang) {
                    case "fr":
                        txt_city.setText(city.getName());
                        txt_country.setText(city.getCountryNameFr());
                        break;
                    case "ar":
                    case "ur":
                    case "fa":
                        if (city.getNameAr() == null) {
                            txt_city.setText(city.getName());
                        } else {
                            txt_city.setText(city.getNameAr());
                        }
                        txt_country.setText(city.getCountryNameAr());
                        break;
                    default:
                        txt_city.setText(city.getName());
                        txt_country.setText(city.getCountryName());
                        break;
                }
            }

            // Decoding and rotating full-size bitmaps can run out of memory; that case only shows
            // a toast and keeps the previous image, while the labels set above stay updated.
            try {
                setCompass(qiblaLat, qiblaLong);
            } catch (OutOfMemoryError e) {
                Toast.makeText(getActivity(), "Memoire insufusante", Toast.LENGTH_LONG).show();
            }


        } catch (SQLiteException e) {
            // A failed database read leaves the labels and the compass unchanged and shows a
            // generic error.
            Toast.makeText(getActivity(), getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
            e.getStackTrace();
        }

    }

    private void setCompass(double qiblaLat, double qiblaLong) {

        // The arrow and the dial are decoded fresh on each call.
        Bitmap b_compass = BitmapFactory.decodeResource(getResources(),
                R.drawable.fleche);
        Bitmap b_compass_back = BitmapFactory.decodeResource(getResources(),
                R.drawable.compass);


        Matrix m = new Matrix();
        // The bearing runs from the city to the fixed target; for a city due south of the target
        // it is 0, so the arrow stays upright on the dial's north.
        float angle = (float) (getBearing(qiblaLat, qiblaLong,
                QiblaFragment.qiblaLat, QiblaFragment.qiblaLong));
        m.postRotate(angle);
        // A filtered rotation by an angle that isn't a multiple of 90 enlarges the bitmap's
        // bounds, so the result can be bigger than the source arrow; combineImages centers it
        // anyway.
        b_compass = Bitmap.createBitmap(b_compass, 0, 0, b_compass.getWidth(),
                b_compass.getHeight(), m, true);
        // Rebuilt on every call, so the arrow follows the stored city.
        bitmapFinal = combineImages(b_compass, b_compass_back);
        imageViewQibla.setImageBitmap(bitmapFinal);

    }

    /**
     * Draws s at full size as the background and c centered on it, using integer offsets; the
     * output always has s's size, so any part of c beyond s is clipped. Example: a 400x400 dial
     * and a 300x200 arrow put the arrow at (50, 100).
     */
    public Bitmap combineImages(Bitmap c, Bitmap s) {
        Bitmap cs = null;

        int width, height;

        width = s.getWidth();
        height = s.getHeight();

        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(s, 0f, 0f, null);
        comboImage.drawBitmap(c, (s.getWidth() / 2) - (c.getWidth() / 2),
                (s.getHeight() / 2) - ((c.getHeight() / 2)), null);

        return cs;
    }

    /**
     * Accuracy changes are ignored; only the readings matter.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * values[0] of the orientation sensor is the azimuth in degrees from magnetic north, and the
     * image is turned by its negative so the dial's north keeps pointing north. Example: facing
     * east (90) animates the image from the previous angle to -90 over 100 ms, pivoting on its
     * center.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // get the angle around the z-axis rotated
        float degree = Math.round(event.values[0]);

        // create a rotation animation (reverse turn degree degrees)
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                -degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        // how long the animation will take place
        ra.setDuration(100);

        // keep the rotated state after the animation ends
        ra.setFillAfter(true);

        // Start the animation
        imageViewQibla.startAnimation(ra);
        // Stored as the start angle of the next animation; without it each animation would jump
        // from 0.
        currentDegree = -degree;

    }

    @Override
    public void onPause() {
        super.onPause();

        // to stop the listener and save battery
        mSensorManager.unregisterListener(this);
    }
}
