package com.ss.android.application.app.mainpage.init;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.splash.BaseSplashActivity;

/**
 * How other modules reach the main page with its bottom tabs: its class, whether a screen is it,
 * and the few calls they make on it.
 */
public final class BottomTabRouter {
    public static final Class<?> mainActivityClass = BottomTabMainActivity.class;

    private BottomTabRouter() {
    }

    public static boolean isMainPageActivity(Activity activity) {
        return activity instanceof BottomTabMainActivity;
    }

    public static boolean isMainPageContext(Context context) {
        return context instanceof BottomTabMainActivity;
    }

    public static boolean isSplashActivity(Activity activity) {
        return activity instanceof BaseSplashActivity;
    }

    /** The main page, still running. */
    public static boolean isAvailable(Activity activity) {
        // instanceof is false for null, so a null activity is simply not available.
        return activity instanceof BottomTabMainActivity && !activity.isFinishing();
    }

    /** The category of the selected bottom tab. */
    public static int getCurrentTab(Activity activity) {
        // The cast throws for any other activity. Check isMainPageActivity or isAvailable first;
        // the same holds for the calls below.
        return ((BottomTabMainActivity) activity).getPageType();
    }

    /** The centre of the me tab's icon on screen, where saved items fly to; null when it has none. */
    public static Pair<Integer, Integer> getIconLocation(Activity activity) {
        return ((BottomTabMainActivity) activity).getMineTabLocationOnScreen();
    }

    /**
     * Same effect as onRefreshFinished: both only stop the refreshing state.
     */
    public static void stopRefreshAnimation(Activity activity) {
        ((BottomTabMainActivity) activity).setRefreshing(false);
    }

    public static void onRefreshFinished(Activity activity) {
        ((BottomTabMainActivity) activity).setRefreshing(false);
    }

    /** A feed drew its first row: when it is the shown category, the main page refreshes its tab's tip. */
    public static void switchTab(Context context, String category) {
        // context must be the main page, or the cast throws ClassCastException.
        BottomTabMainActivity activity = (BottomTabMainActivity) context;
        // A null category never matches, so nothing is refreshed.
        if (category != null && category.equals(activity.getCurrentCategoryId())) {
            activity.refreshCurrentTab();
        }
    }

    /** This version of the main page does nothing when a feed stops scrolling. */
    public static void onScrollIdle(Activity activity) {
    }
}
