/*
 * Base for ads that hand almost all of the Ad contract to another Ad held in delegate, adding only
 * a type, a layout URL, an interactive flag and two state flags. delegate starts as a DefaultAd,
 * so until a subclass assigns a real ad, every forwarded call returns DefaultAd's neutral answers,
 * such as isValid false and empty strings. getButtonText and getAppName are answered here with
 * null instead of being forwarded. hasVideo, getImages and getCoverUrl are left for subclasses.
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

public abstract class AdWrapper implements Ad {

    /**
     * Not null at construction. Every forwarding method below reads this field at call time, so
     * when a subclass swaps it, the change takes effect on the next call.
     */
    protected Ad delegate = new DefaultAd();
    public boolean mute = false;
    /** Set by the provider when its SDK reports this ad opened or clicked. */
    public boolean clicked = false;

    public Ad getDelegate() {
        return delegate;
    }


    /**
     * Compares by reference, so an equal but distinct Ad object gives false.
     */
    public boolean isDelegate(Ad ad) {
        return ad == delegate;
    }

    @Override
    public void bindAdView(AdContainer adContainer) {
        delegate.bindAdView(adContainer);
    }

    @Override
    public void bindAdViewWithViews(AdContainer adContainer, List<View> mediaViews) {
        delegate.bindAdViewWithViews(adContainer, mediaViews);
    }

    @Override
    public void setAdViewVisible(AdContainer adContainer, boolean visibility) {
        delegate.setAdViewVisible(adContainer, visibility);
    }

    /**
     * The second argument is passed through unchanged; it is named allowSwipe here but fills the
     * delegate's absolutePosition parameter.
     */
    @Override
    public void bindView(ViewGroup viewGroup, boolean allowSwipe) {
        delegate.bindView(viewGroup, allowSwipe);
    }

    @Override
    public void bindViewWithListener(ViewGroup rootView, boolean allowSwipe,
            AdActionListener listener) {
        delegate.bindViewWithListener(rootView, allowSwipe, listener);
    }

    @Override
    public String getAdId() {
        return delegate.getAdId();
    }

    @Override
    public String getLabel() {
        return delegate.getLabel();
    }

    @Override
    public String getCreativeId() {
        return delegate.getCreativeId();
    }

    @Override
    public String getSourceName() {
        return delegate.getSourceName();
    }

    @Override
    public List<String> getTrackUrls() {
        return delegate.getTrackUrls();
    }

    @Override
    public String getWebUrl() {
        return delegate.getWebUrl();
    }

    @Override
    public String getImageUrl() {
        return delegate.getImageUrl();
    }

    /**
     * Left to subclasses; it is not part of Ad, so callers need the AdWrapper type to read it.
     */
    public abstract String getLayoutUrl();

    @Override
    public float getRating() {
        return delegate.getRating();
    }

    @Override
    public boolean isFromCache() {
        return delegate.isFromCache();
    }

    @Override
    public VideoInfo getVideoInfo() {
        return delegate.getVideoInfo();
    }

    @Override
    public String getTemplateType() {
        return delegate.getTemplateType();
    }

    /**
     * Also outside the Ad interface and left to subclasses.
     */
    public abstract boolean isInteractive();

    @Override
    public boolean isValid() {
        return delegate.isValid();
    }

    @Override
    public boolean isExpired() {
        return delegate.isExpired();
    }

    @Override
    public long getCreateTime() {
        return delegate.getCreateTime();
    }

    /**
     * 广告的有效曝光次数
     */
    @Override
    public int getShowCount() {
        // Show count and expiry live on the delegate, so replacing delegate switches them to the
        // new ad's values.
        return delegate.getShowCount();
    }

    @Override
    public void incrementShowCount() {
        // Counts on the delegate; with the initial DefaultAd the increment is dropped and
        // getShowCount stays 0.
        delegate.incrementShowCount();
    }

    @Override
    public int getWidth() {
        return delegate.getWidth();
    }

    @Override
    public int getHeight() {
        return delegate.getHeight();
    }

    @Override
    public void recycle() {
        delegate.recycle();
    }

    @Override
    public AdEvent createEvent(String value, String tag) {
        // The first argument goes to the delegate as its category, even though it is named value
        // here.
        return delegate.createEvent(value, tag);
    }

    @Override
    public AdEvent createEventWithExtra(String category, String tag,
            Map<String, Object> extra) {
        return delegate.createEventWithExtra(category, tag, extra);
    }

    @Override
    public int getPosition() {
        return delegate.getPosition();
    }

    @Override
    public int getLayoutType() {
        return delegate.getLayoutType();
    }

    @Override
    public String getSubtitle() {
        return delegate.getSubtitle();
    }

    @Override
    public boolean isClickable() {
        return delegate.isClickable();
    }

    @Override
    public void setShowListener(ShowListener showListener) {
        delegate.setShowListener(showListener);
    }

    @Override
    public boolean isDownloadAd() {
        return delegate.isDownloadAd();
    }

    @Override
    public boolean isVideoAd() {
        return delegate.isVideoAd();
    }

    /**
     * 视频广告交互展示的时间
     */
    @Override
    public long getDuration() {
        return delegate.getDuration();
    }

    @Override
    public String getDeepLinkUrl() {
        return delegate.getDeepLinkUrl();
    }

    /**
     * 广告视图可视区域的比例
     */
    @Override
    public double getVisibleRatio() {
        return delegate.getVisibleRatio();
    }

    @Override
    public void notifyVideoState(IntHolder eventTracker) {
        delegate.notifyVideoState(eventTracker);
    }

    @Override
    public void bindViewWithMarker(ViewGroup adView, boolean absolutePosition,
            AdMarker adMarker) {
        delegate.bindViewWithMarker(adView, absolutePosition, adMarker);
    }

    /**
     * Redeclared abstract, so each wrapper must state its own type instead of taking the
     * delegate's.
     */
    @Override
    public abstract int getType();

    @Override
    public String getButtonText() {
        // Not forwarded: a wrapper returns null here unless a subclass overrides this, whatever
        // the delegate holds.
        return null;
    }

    @Override
    public String getAppName() {
        return null;
    }

}
