/*
 * Base for concrete ads: keeps creation time, lifetime, type and show count, and supplies neutral
 * defaults for most of the Ad contract. Binding a container that is a ViewGroup attaches one
 * ShowCheckView child, reusing one already present, and turns its show checking on.
 * setAdViewVisible later turns checking off on that same child. The childAdded flag makes the
 * attach happen at most once per instance, and a subclass that overrides the bind methods without
 * calling these gets no checker.
 */
package com.ss.android.ad.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.ad.AdContainer;
import com.ss.android.ad.listener.AdActionListener;
import com.ss.android.ad.listener.AdMarker;
import com.ss.android.ad.view.ShowCheckView;
import com.ss.android.ad.model.IntHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractAd implements Ad {

    /**
     * Wall-clock millis captured in the constructor; together with validTime it decides isExpired.
     */
    private long createTime;
    /**
     * Lifetime in seconds, since isExpired multiplies it by 1000.
     */
    private long validTime;
    protected Context context;
    private int type;
    private int showCount;

    /**
     * 广告视图可视区域的比例
     */
    protected double visibleRatio;

    /**
     * 标记着是否已经添加了ShowCheckView
     */
    private boolean childAdded = false;

    /**
     * 立即曝光控件集合
     */
    protected List<View> views = new ArrayList<>();

    public AbstractAd(Context context, long validTime, int type) {
        this.context = context;
        this.createTime = System.currentTimeMillis();
        this.validTime = validTime;
        this.type = type;
    }

    @Override
    public boolean isExpired() {
        // Example: validTime 30 and creation at 1000 ms means the ad expires once the clock passes
        // 31000 ms; exactly 31000 still counts as valid.
        return System.currentTimeMillis() - createTime > validTime * 1000;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public int getShowCount() {
        return showCount;
    }

    @Override
    public void incrementShowCount() {
        showCount++;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void recycle() {
        //do nothing
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public void setAdViewVisible(AdContainer adContainer, boolean visibility) {
        // Whatever visibility is passed, a found checker has its checking turned off. A container
        // that is not a ViewGroup, or has no checker, is left alone.
        if (adContainer instanceof ViewGroup) {
            ShowCheckView showCheckView = findShowChecker((ViewGroup) adContainer);
            if (showCheckView != null) {
                showCheckView.setNeedCheckingShow(false);
            }
        }
    }

    @Override
    public void bindAdView(AdContainer adContainer) {
        addShowChecker(adContainer);
    }

    @Override
    public void bindAdViewWithViews(AdContainer adContainer, List<View> mediaViews) {
        addShowChecker(adContainer);
    }

    @Override
    public void setShowListener(ShowListener showListener) {
        //子类实现
    }

    @Override
    public void notifyVideoState(IntHolder eventTracker) {
    }

    /**
     * 给ViewGroup添加一个ShowCheckView,用来测量广告是否曝光可视
     */
    private void addShowChecker(AdContainer adContainer) {
        // Non-ViewGroup containers return before childAdded is set, so a later ViewGroup container
        // can still get a checker.
        if (!(adContainer instanceof ViewGroup)) {
            return;
        }
        if (!childAdded) {
            ViewGroup adParent = (ViewGroup) adContainer;
            ShowCheckView showChecker = findShowChecker(adParent);
            // Reusing an existing checker keeps a container that is bound again, by this or
            // another ad instance, from getting a second ShowCheckView.
            if (showChecker == null) {
                showChecker = new ShowCheckView(adParent.getContext(), adParent);
                showChecker.setListener(adContainer.getAdListener());
                adParent.addView(showChecker);
            }
            showChecker.setNeedCheckingShow(true);
            // Once set, later binds of this ad add no checker and do not re-enable checking, even
            // when they use a different container.
            childAdded = true;
        }
    }

    /**
     * Scans direct children only and returns the first ShowCheckView, or null.
     */
    private ShowCheckView findShowChecker(ViewGroup adView) {
        int childCount = adView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (adView.getChildAt(i) instanceof ShowCheckView) {
                return (ShowCheckView) adView.getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public double getVisibleRatio() {
        return visibleRatio;
    }

    public int getLayoutType() {
        return 0;
    }

    public String getButtonText() {
        return null;
    }

    public String getAppName() {
        return null;
    }

    public String getSubtitle() {
        return "";
    }


    public boolean isDownloadAd() {
        return false;
    }

    public boolean isVideoAd() {
        return false;
    }

    public long getDuration() {
        return 0;
    }

    public VideoInfo getVideoInfo() {
        return null;
    }

    public AdEvent createEvent(String category, String tag) {
        return null;
    }

    public AdEvent createEventWithExtra(String category, String tag, Map<String, Object> extra) {
        return null;
    }

    public boolean isClickable() {
        return false;
    }

    public boolean isValid() {
        return true;
    }

    public String getDeepLinkUrl() {
        return "";
    }

    @Override
    public void bindViewWithListener(ViewGroup rootView, boolean absolutePosition, AdActionListener listener) {
        //由子类实现
    }

    @Override
    public void bindViewWithMarker(ViewGroup adView, boolean absolutePosition, AdMarker adMarker) {
        //由子类实现
    }
}
