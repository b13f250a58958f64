/*
 * Null-object Ad that answers every call with a fixed neutral value and ignores every binding,
 * listener and counting call. It reports itself invalid, never expired and of template type none,
 * so code that checks isValid can tell it from a real ad. Several getters return null rather than
 * an empty value, so callers must null-check track URLs, images, cover URL, video info, button
 * text, app name and created events.
 */
package com.ss.android.ad.core;

import android.view.View;
import android.view.ViewGroup;

import com.ss.android.ad.AdContainer;
import com.ss.android.ad.listener.AdActionListener;
import com.ss.android.ad.listener.AdMarker;
import com.ss.android.ad.model.IntHolder;

import java.util.List;
import java.util.Map;

public class DefaultAd implements Ad {

    @Override
    public boolean isValid() {
        // An AdWrapper whose delegate is still this object therefore reports isValid false.
        return false;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public boolean isFromCache() {
        return false;
    }

    @Override
    public boolean hasVideo() {
        return false;
    }

    @Override
    public boolean isDownloadAd() {
        return false;
    }

    @Override
    public int getLayoutType() {
        return 0;
    }

    @Override
    public String getButtonText() {
        return null;
    }

    @Override
    public String getAppName() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getTemplateType() {
        // A literal none, not an empty string, unlike most other string getters here.
        return "none";
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public String getWebUrl() {
        return "";
    }

    @Override
    public List<String> getTrackUrls() {
        // null rather than an empty list, so iterating the result needs a null check.
        return null;
    }

    @Override
    public String getSourceName() {
        return "";
    }

    @Override
    public String getCreativeId() {
        return "";
    }

    @Override
    public String getDeepLinkUrl() {
        return "";
    }

    @Override
    public boolean isVideoAd() {
        return false;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public VideoInfo getVideoInfo() {
        return null;
    }

    @Override
    public double getVisibleRatio() {
        return 0;
    }

    @Override
    public AdEvent createEvent(String label, String evenName) {
        // No event is made; callers get null instead of an AdEvent to send.
        return null;
    }

    @Override
    public AdEvent createEventWithExtra(String label, String evenName,
            Map<String, Object> extra) {
        return null;
    }

    @Override
    public String getAdId() {
        return "";
    }

    @Override
    public List<AdExtra> getImages() {
        // Returns null, so callers of getImages must check before iterating.
        return null;
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public String getCoverUrl() {
        return null;
    }

    @Override
    public float getRating() {
        return 0;
    }

    @Override
    public void notifyVideoState(IntHolder eventTracker) {
    }

    /**
     * The listener is discarded, so onShow is never called through this ad.
     */
    @Override
    public void setShowListener(ShowListener showListener) {
    }

    @Override
    public void bindAdView(AdContainer adContainer) {
    }

    @Override
    public void bindAdViewWithViews(AdContainer adContainer, List<View> mediaViews) {
    }

    @Override
    public void setAdViewVisible(AdContainer adContainer, boolean visibility) {
    }

    @Override
    public void bindView(ViewGroup rootView, boolean absolutePosition) {
    }

    @Override
    public void bindViewWithListener(ViewGroup rootView, boolean absolutePosition,
            AdActionListener listener) {
    }

    @Override
    public void bindViewWithMarker(ViewGroup adView, boolean absolutePosition,
            AdMarker adMarker) {
    }

    @Override
    public boolean isExpired() {
        // Never expires and reports a creation time of 0, so an expiry check alone keeps it.
        return false;
    }

    /**
     * Dropped increment: getShowCount below stays 0 however often this is called.
     */
    @Override
    public void incrementShowCount() {
    }

    @Override
    public long getCreateTime() {
        return 0;
    }

    @Override
    public int getShowCount() {
        return 0;
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void recycle() {
    }

    @Override
    public int getPosition() {
        return 0;
    }
}
