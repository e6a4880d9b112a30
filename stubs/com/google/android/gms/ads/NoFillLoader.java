package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Part of the Google Mobile Ads stand-in (the real SDK is not available here): answers every
 * load with onAdFailedToLoad(ERROR_CODE_NO_FILL), posted on the main looper like a real reply.
 */
class NoFillLoader {

    private AdListener listener;

    void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is read when the reply runs, so one set just after loadAd still hears it.
     */
    void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
