// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served on Maven Central): no ad network is reached, every load answers no fill.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

/** The frame of a content ad; adds the advertiser and logo views. */
public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setAdvertiserView(View view) {
        setAssetView("advertiser", view);
    }

    public void setLogoView(View view) {
        setAssetView("logo", view);
    }
}
