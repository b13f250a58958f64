package com.ss.android.lockscreen.mvp.guide;

import com.ss.android.lockscreen.settings.LockScreenSettings;

/**
 * Guide counter is the helper class to help {@link GuideLeadPresenter} to determine
 * whether to show the guide or not.
 */
public class GuideCounter {

    public static int getShowCount() {
        return LockScreenSettings.getAppSettings().getStartGuideViewShowedTimes();
    }

    public static void incrementShowCount() {
        int count = getShowCount();
        LockScreenSettings.getAppSettings().setStartGuideViewShowedTimes(count + 1);
    }

    public static int getMaxShowCount() {
        return LockScreenSettings.getAppSettings().getStartGuideViewShowTimesThreshold();
    }

    /**
     * Inclusive: with max 3, the guide can show at counts 0 to 3.
     */
    public static boolean canShow() {
        int max = getMaxShowCount();
        return getShowCount() <= max;
    }

    public static void incrementDismissCount() {
        // Sets the count to max + 1 rather than incrementing, so canShow turns false at once; with
        // max 3 the count becomes 4.
        int max = getMaxShowCount();
        LockScreenSettings.getAppSettings().setStartGuideViewShowedTimes(max + 1);
    }

}
