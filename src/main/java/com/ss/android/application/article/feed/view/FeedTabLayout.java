/*
 * Horizontal bottom tab bar that hands out FeedTabItemHolders by index and turns clicks into
 * select, unselect and reselect callbacks. Adding a tab first reuses an existing child at the next
 * index and shows it again. Only addTab creates a new FeedTabItemView; addTabWithConfig works only
 * on an existing child. Each holder is stored both as its view's tag and in tabHolders under its
 * index, and onClick reads the tag back. setTotalCount must run before tabs are added, because tab
 * width comes from it.
 */
package com.ss.android.application.article.feed.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.mainpage.banner.MainPageEvents;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.uilib.util.ViewUtils;

public class FeedTabLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Keyed by tab index from 0, matching each holder's position.
     */
    private SparseArray<FeedTabItemHolder> tabHolders = new SparseArray<>();
    /**
     * The last tab handled by onClick, or null until the first click reaches a listener.
     */
    private FeedTabItemHolder selectedHolder;
    private FeedTabSelectListener tabSelectListener;
    /**
     * Stays 0 until setTotalCount runs, so tabs added before that call get zero width.
     */
    private int tabWidth;
    /**
     * Holds the next tab index, which is also the number of children in use as tabs.
     */
    private int tabCount;
    private int screenWidth;

    public FeedTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FeedTabLayout(Context context) {
        this(context, null);
    }

    public FeedTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // Uses the smaller screen side, so tab widths come out the same in either orientation.
        screenWidth = Math.min(ViewUtils.getScreenWidth(getContext()), ViewUtils.getScreenHeight(getContext()));
    }

    public void setTotalCount(int totalCount) {
        // Integer division: 1080 / 5 = 216, while 1080 / 7 = 154 leaves 2px unused. A totalCount
        // of 0 throws ArithmeticException.
        tabWidth = screenWidth / totalCount;
    }

    public FeedTabItemHolder addTab() {
        int count = getChildCount();
        FeedTabItemView itemView;
        // A child already present at this index is reused, made visible and resized to the current
        // tab width, since it may have been hidden or sized differently.
        if (tabCount < count) {
            itemView = (FeedTabItemView) getChildAt(tabCount);
            ViewUtils.setVisibilitySafely(itemView, VISIBLE);
            LinearLayout.LayoutParams params = (LayoutParams) itemView.getLayoutParams();
            params.height = LayoutParams.MATCH_PARENT;
            params.width = tabWidth;
            itemView.setLayoutParams(params);
        } else {
            itemView = new FeedTabItemView(getContext());
            LinearLayout.LayoutParams p = new LayoutParams(tabWidth, LayoutParams.MATCH_PARENT);
            addView(itemView, p);
        }
        // Tabs from addTab always route clicks through onClick, so they take part in selection.
        itemView.setOnClickListener(this);
        FeedTabItemHolder holder = new FeedTabItemHolder(this, itemView, tabCount);
        // The tag is what onClick reads to find the holder for a clicked view.
        itemView.setTag(holder);
        tabHolders.put(tabCount, holder);
        tabCount++;
        return holder;
    }

    /**
     * Turns the next existing child into an icon-only entry that opens the configured url.
     */
    public FeedTabItemHolder addTabWithConfig(AppConfig.BottomTabConfig tabConfig) {
        // A null, disabled or invalid config returns null without using up an index.
        if (tabConfig != null && tabConfig.enable && tabConfig.isValid()) {
            int count = getChildCount();
            // Also returns null when no spare child exists; this method never creates one.
            if (tabCount < count) {
                final FeedTabItemView itemView = (FeedTabItemView) getChildAt(tabCount);
                ViewUtils.setVisibilitySafely(itemView, VISIBLE);
                int dimenId = R.dimen.bottom_tab_bd_entry_normal_height;
                if (tabConfig.style == 1) {
                    dimenId = R.dimen.bottom_tab_bd_entry_large_height;
                }
                int itemSize = getResources().getDimensionPixelOffset(dimenId);
                // The icon is clamped to the tab width, so the side margins below are never
                // negative.
                if(itemSize > tabWidth) {
                    itemSize = tabWidth;
                }
                // Example: tabWidth 216 and itemSize 144 give a 36px margin on each side,
                // centering the square icon in its tab slot.
                int margin = (tabWidth - itemSize) / 2;
                LayoutParams lp = (LayoutParams) itemView.getLayoutParams();
                lp.leftMargin = margin;
                lp.rightMargin = margin;
                lp.height = itemSize;
                lp.width = itemSize;
                int tabHeight = getResources().getDimensionPixelOffset(R.dimen.bottom_tab_height);
                if (tabConfig.style == 1) {
                    int marginBottom = getResources().getDimensionPixelOffset(R.dimen.bottom_tab_bd_entry_bottom_margin);
                    lp.bottomMargin = marginBottom;
                    // The touch area grows by the side margin on the left and right, by
                    // marginBottom, and by itemSize + marginBottom - tabHeight, for example 180 +
                    // 10 - 150 = 40.
                    ViewUtils.expandTouchArea(itemView, margin, itemSize + marginBottom - tabHeight, marginBottom, margin);
                } else {
                    // Centers the icon vertically in the bar: tabHeight 150 and itemSize 100 give
                    // 25px above and below.
                    int margin1 = (tabHeight - itemSize) / 2;
                    ViewUtils.expandTouchArea(itemView, margin, margin1, margin1, margin);
                }
                itemView.setLayoutParams(lp);
                // The loaded icon becomes the view background, and it is set whatever isSuccess
                // reports.
                GlideImageLoader2.load(getContext(), tabConfig.tabIcon, new GlideImageLoader2.DrawableCallback() {
                    @Override
                    @TargetApi(16)
                    public void onResult(boolean isSuccess, Drawable drawable) {
                        itemView.setBackgroundDrawable(drawable);
                    }
                });
                // This listener replaces the layout's own, so clicks here never reach onClick.
                // Such a tab never becomes selectedHolder or fires the select callbacks when
                // tapped.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("need_common_params", true);
                        bundle.putString("bundle_page_type", "activity");
                        UrlRouter.getInstance().openUrlWithBundle(getContext(), tabConfig.tabUrl, bundle, null);
                        MainPageEvents.ActivityTabEvent event = new MainPageEvents.ActivityTabEvent();
                        event.mActivityName = tabConfig.tabName;
                        event.mStyle = tabConfig.style;
                        // The reported position is one-based.
                        event.mPosition = 1 + tabConfig.position;
                        EventReporter.reportEvent(event);
                    }
                });
                // The holder is still tagged and stored, so getTab finds it. Calling select() on
                // it goes through onClick and fires the callbacks.
                FeedTabItemHolder holder = new FeedTabItemHolder(this, itemView, tabCount);
                itemView.setTag(holder);
                tabHolders.put(tabCount, holder);
                tabCount++;
                return holder;
            }
        }
        return null;
    }

    public FeedTabItemHolder getTab(int position) {
        // Returns null for an index that has no tab.
        return tabHolders.get(position);
    }

    public int getTabCount() {
        return tabCount;
    }

    public void setTabSelectListener(FeedTabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }

    /**
     * Lets any other view act as a button for an existing tab: its clicks select that holder
     * through onClick.
     */
    public void bindTabHolder(View view, FeedTabItemHolder holder) {
        view.setTag(holder);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Without a listener, clicks are ignored entirely and selectedHolder is not updated.
        if (tag instanceof FeedTabItemHolder && tabSelectListener != null) {
            FeedTabItemHolder tabHolder = (FeedTabItemHolder) tag;
            // Holders are compared by identity, so clicking the current tab fires only
            // onTabReselected.
            if (tabHolder == selectedHolder) {
                tabSelectListener.onTabReselected(tabHolder);
            } else {
                if (selectedHolder != null) {
                    tabSelectListener.onTabUnselected(selectedHolder);
                }
                tabSelectListener.onTabSelected(tabHolder);
            }
            // Set only after the callbacks run, so during them this field still holds the previous
            // tab.
            selectedHolder = tabHolder;
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }
}
