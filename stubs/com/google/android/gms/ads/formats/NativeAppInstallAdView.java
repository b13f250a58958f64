// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served on Maven Central): no ad network is reached, every load answers no fill.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

/** The frame of an app-install ad; adds the icon and star rating views. */
public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setIconView(View view) {
        setAssetView("icon", view);
    }

    public void setStarRatingView(View view) {
        setAssetView("star_rating", view);
    }
}
