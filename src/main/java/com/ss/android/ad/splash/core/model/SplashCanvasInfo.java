/*
 * Mutable holder for a canvas site id set after construction; toString shows the id, or null if it
 * was never set.
 */
package com.ss.android.ad.splash.core.model;

public class SplashCanvasInfo {
    private String mSiteId;

    public String getSiteId() {
        return mSiteId;
    }

    public void setSiteId(String siteId) {
        this.mSiteId = siteId;
    }

    @Override
    public String toString() {
        return "SplashCanvasInfo{" +
                "mSiteId='" + mSiteId + '\'' +
                '}';
    }
}
