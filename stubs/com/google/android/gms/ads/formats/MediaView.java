// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served on Maven Central): no ad network is reached, every load answers no fill.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

/** Where a native ad's video or main image is shown. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
