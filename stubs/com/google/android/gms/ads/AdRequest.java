package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request, which is not available here. It carries nothing:
 * no ad is ever served, so test devices change nothing.
 */
public class AdRequest {

    /**
     * The code every load reports: the ad server had no ad to give.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
