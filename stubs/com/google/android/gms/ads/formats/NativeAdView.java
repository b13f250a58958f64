// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served on Maven Central): no ad network is reached, every load answers no fill.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/** The frame that shows one native ad and knows which child view shows which asset. */
public class NativeAdView extends FrameLayout {
    private final Map<String, View> assetViews = new HashMap<>();
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    protected void setAssetView(String asset, View view) {
        assetViews.put(asset, view);
    }

    public void setMediaView(MediaView mediaView) {
        setAssetView("media", mediaView);
    }

    public void setHeadlineView(View view) {
        setAssetView("headline", view);
    }

    public void setBodyView(View view) {
        setAssetView("body", view);
    }

    public void setImageView(View view) {
        setAssetView("image", view);
    }

    public void setCallToActionView(View view) {
        setAssetView("call_to_action", view);
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }

    /** Lets go of the ad and its asset views. */
    public void destroy() {
        nativeAd = null;
        assetViews.clear();
    }
}
