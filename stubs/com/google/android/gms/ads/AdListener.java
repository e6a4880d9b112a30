package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener, which is not available here. The callbacks do
 * nothing unless overridden; with the stand-in only onAdFailedToLoad is ever called.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
