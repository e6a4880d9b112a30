package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads full-screen ad, which is not available here. loadAd always
 * fails with "no fill", so isLoaded() stays false and show() has nothing to show.
 */
public class InterstitialAd {

    private static final String TAG = "InterstitialAd";
    private final NoFillLoader loader = new NoFillLoader();
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        loader.setListener(listener);
    }

    public void loadAd(AdRequest request) {
        loader.load();
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.w(TAG, "show() with no ad loaded for " + adUnitId);
    }
}
