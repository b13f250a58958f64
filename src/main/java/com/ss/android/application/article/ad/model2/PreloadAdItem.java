/*
 * An AdItem with a flag that records whether the ad has been preloaded.
 */
package com.ss.android.application.article.ad.model2;

public class PreloadAdItem extends AdItem {
    private static final String TAG2 = "e";

    /**
     * volatile, so a value set on one thread is visible to isPreloaded on another.
     */
    private volatile boolean preloaded = false;


    public void setPreloaded(boolean preloaded) {
        this.preloaded = preloaded;
    }

    public boolean isPreloaded() {
        return preloaded;
    }

}
