// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served on Maven Central): no ad network is reached, every load answers no fill.
package com.google.android.gms.ads;

/** The video of a native ad: its aspect ratio (width / height) and whether it has one. */
public class VideoController {
    private final float aspectRatio;

    public VideoController(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public boolean hasVideoContent() {
        return aspectRatio > 0;
    }
}
