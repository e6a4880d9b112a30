package com.jaldalor.salati.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jaldalor.salati.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Helpers shared by the screens: language, Hijri month names, Arabic digits, notification lines,
 * request errors and the interstitial ad.
 */
public class Functions {

    /**
     * An interstitial is offered once every this many screens that ask for one.
     */
    private static final int ADS_INTERVAL = 5;

    /**
     * Longest line of an expanded notification, in characters.
     */
    private static final int LINE_LENGTH = 40;

    /**
     * Applies the language chosen in the settings to the default locale and to the app's
     * resources, so strings looked up afterwards are in that language. An empty choice goes back
     * to the device language.
     */
    @SuppressWarnings("deprecation")
    public static void setLocale(Context context) {
        String language = new PreferencesManager(context).getDefaultLanguage();
        Locale locale = language.isEmpty() ? Resources.getSystem().getConfiguration().locale
                : new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        Resources appResources = context.getApplicationContext().getResources();
        if (appResources != resources) {
            appResources.updateConfiguration(configuration, appResources.getDisplayMetrics());
        }
    }

    /**
     * Counts the calls and answers true once every ADS_INTERVAL calls.
     */
    public static boolean isShowAdsInterstitial(Context context) {
        PreferencesManager preferencesManager = new PreferencesManager(context);
        int counter = preferencesManager.getAdsCounter() + 1;
        preferencesManager.setAdsCounter(counter);
        return counter % ADS_INTERVAL == 0;
    }

    /**
     * Loads an interstitial and shows it as soon as it is loaded.
     */
    public static void showInterstitialAd(Context context) {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(GlobalVariables.interstitialAd_unit_id);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice(GlobalVariables.debug_phone)
                .build());
    }

    /**
     * Cuts a text into lines of at most LINE_LENGTH characters, at spaces. A longer word stays
     * whole on its own line.
     */
    public static ArrayList<String> splitTextToLine(String text) {
        ArrayList<String> lines = new ArrayList<>();
        if (text == null) {
            return lines;
        }
        StringBuilder line = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            if (line.length() > 0 && line.length() + 1 + word.length() > LINE_LENGTH) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Name of the Hijri month numbered 1 to 12.
     */
    public String getMonthHijri(String[] months, int month) {
        return months[month - 1];
    }

    /**
     * Replaces the digits 0-9 with the Arabic-Indic digits.
     */
    public String getArabicNumber(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                chars[i] = (char) ('\u0660' + (chars[i] - '0'));
            }
        }
        return new String(chars);
    }

    /**
     * Message shown for a failed request, by the kind of failure.
     */
    public String getErrorRequest(VolleyError error, Context context) {
        if (error instanceof TimeoutError) {
            return context.getString(R.string.message_error_timeout);
        } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
            return context.getString(R.string.message_error_connection);
        } else if (error instanceof ServerError || error instanceof AuthFailureError
                || error instanceof ParseError) {
            return context.getString(R.string.message_service_not_found);
        }
        return context.getString(R.string.message_error_unknown);
    }
}
