// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served on Maven Central): no ad network is reached, every load answers no fill.
package com.google.android.gms.ads.formats;

/** How native ad images are returned: as URLs only, and in which orientation. */
public final class NativeAdOptions {
    public static final int ORIENTATION_ANY = 0;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    private final boolean returnUrlsForImageAssets;
    private final int imageOrientation;

    NativeAdOptions(Builder builder) {
        returnUrlsForImageAssets = builder.returnUrlsForImageAssets;
        imageOrientation = builder.imageOrientation;
    }

    public static final class Builder {
        boolean returnUrlsForImageAssets;
        int imageOrientation = ORIENTATION_ANY;

        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            returnUrlsForImageAssets = returnUrls;
            return this;
        }

        public Builder setImageOrientation(int orientation) {
            imageOrientation = orientation;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
