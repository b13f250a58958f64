/*
 * Picks layout and background resources for the home and video tabs from the tracing flag and, for
 * the video tab only, the search-bar style setting.
 */
package com.ss.android.application.article.feed.tab;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.utils.UrlUtils;

/**
 * Utils for Home Tab
 */
public class HomeTabLayoutUtils {
    public static int getHomeTabLayout() {
        if(StatisticFlags.isTracingEnabled()){
            return R.layout.bottom_tab_home_fragment;
        }else{
            return R.layout.bottom_tab_home_fragment_venus;
        }
    }

    /**
     * Four outcomes: with tracing, the search-bar style gives the jp layout and otherwise the
     * plain home layout; without tracing, it gives the kr layout and otherwise the venus home
     * layout.
     */
    public static int getVideoTabLayout() {
        if(StatisticFlags.isTracingEnabled()){
            if (isJpOrKrStyle()) {
                return R.layout.bottom_tab_video_fragment_jp;
            } else {
                return R.layout.bottom_tab_home_fragment;
            }
        }else{
            if (isJpOrKrStyle()) {
                return R.layout.bottom_tab_video_fragment_kr;
            } else {
                return R.layout.bottom_tab_home_fragment_venus;
            }
        }
    }

    /**
     * In a dev environment, the SettingsManager value decides; otherwise the display setting does.
     * The display setting is read on every call either way.
     */
    private static boolean isJpOrKrStyle() {
        boolean videoTabSearchBarEnable = DisplaySettings.getInstance().buzzVideoNavigationSearchBarEnable.getValue();
        return UrlUtils.isDevEnv() ? SettingsManager.getInstance().getVideoTabSearchBarEnable() : videoTabSearchBarEnable;
    }

    public static int getTabBackground() {
        if(StatisticFlags.isTracingEnabled()){
            return R.drawable.bg_pressable_black;
        }else{
            return R.drawable.bg_pressable;
        }
     }
}
