// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served on Maven Central): no ad network is reached, every load answers no fill.
package com.google.android.gms.ads.formats;

import android.net.Uri;

/** A loaded native ad. */
public abstract class NativeAd {

    /** One image asset, by its URL. */
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
