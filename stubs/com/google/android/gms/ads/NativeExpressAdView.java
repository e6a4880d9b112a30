package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads native express view, which is not available
 * here. It is an empty view of no height; loadAd always fails with "no fill".
 */
public class NativeExpressAdView extends View {

    private final NoFillLoader loader = new NoFillLoader();

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void setAdListener(AdListener listener) {
        loader.setListener(listener);
    }

    public void loadAd(AdRequest request) {
        loader.load();
    }
}
