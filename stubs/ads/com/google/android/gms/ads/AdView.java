// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView). play-services-ads is not served
// by the registry and ad services are not rebuilt: loadAd asks no network, it shows a plain grey
// placeholder with the word "Ad" and tells the listener the ad loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner ad view. Its size and ad unit id come from the setters or from the layout attributes
 * {@code ads:adSize} ("BANNER") and {@code ads:adUnitId}, and must both be known before
 * {@link #loadAd(AdRequest)}.
 */
public class AdView extends FrameLayout {

    private static final String ADS_NAMESPACE = "http://schemas.android.com/apk/res-auto";

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if ("BANNER".equals(readAttribute(context, attrs, "adSize"))) {
            adSize = AdSize.BANNER;
        }
        adUnitId = readAttribute(context, attrs, "adUnitId");
    }

    /**
     * Reads an attribute of the res-auto namespace, following a resource reference to its string.
     */
    private static String readAttribute(Context context, AttributeSet attrs, String name) {
        int resId = attrs.getAttributeResourceValue(ADS_NAMESPACE, name, 0);
        return resId != 0 ? context.getString(resId) : attrs.getAttributeValue(ADS_NAMESPACE, name);
    }

    /**
     * Null until a size is set in code or in the layout.
     */
    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Shows the placeholder and tells the listener, set now or before the posted call runs, that
     * the ad loaded.
     *
     * @throws IllegalStateException when the size or the ad unit id is missing
     */
    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException(
                    "The ad size and ad unit ID must be set before loadAd is called.");
        }
        float density = getResources().getDisplayMetrics().density;
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        removeAllViews();
        addView(placeholder, new LayoutParams((int) (adSize.getWidth() * density),
                (int) (adSize.getHeight() * density), Gravity.CENTER));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
