package com.ss.android.application.app.mainpage.banner;

import com.google.gson.annotations.SerializedName;
import com.ss.android.framework.statistic.event.BaseV3Event;

/** Stat events of the main page's activity tab and banner cards. */
public class MainPageEvents {

    /** A tap on an activity tab of the bottom bar; position is one-based. */
    public static class ActivityTabEvent extends BaseV3Event {
        @SerializedName("activity_name")
        public String mActivityName;
        @SerializedName("style")
        public int mStyle;
        @SerializedName("position")
        public int mPosition;

        /**
         * This name is what the stats backend files the tab click under.
         */
        @Override
        public String getTagName() {
            return "activity_tab_click";
        }
    }

    /** A banner card shown or hidden in the feed's banner pager. */
    public static class BannerEvent extends BaseV3Event {
        /**
         * Transient, so Gson leaves it out. It only picks the event name.
         */
        public transient boolean showState;
        @SerializedName("is_first_banner")
        public int mIsFirstBanner;
        @SerializedName("show_time_gap")
        public int mShowTimeGap;
        @SerializedName("banner_id")
        public long mBannerId;
        @SerializedName("activity_name")
        public String mActivityName;
        @SerializedName("banner_list")
        public String mBannerList;
        @SerializedName("show_by")
        public String mShowBy;

        @Override
        public String getTagName() {
            // One class serves both events. Set showState before sending, or "banner_hide" is
            // logged.
            return showState ? "banner_show" : "banner_hide";
        }
    }
}
