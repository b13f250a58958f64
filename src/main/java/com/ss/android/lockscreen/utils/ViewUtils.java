/*
 * Static view and screen helpers; screen size and density are computed once per process and cached
 * in static fields.
 */
package com.ss.android.lockscreen.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * View相关工具类
 *
 */

public class ViewUtils {

    /**
     * Stays empty until both dimensions are positive, so getScreenSize retries on each call until
     * then.
     */
    private static String screenSizeCache = "";
    /**
     * -1 marks unset; the first non-null context fixes the density for the rest of the process.
     */
    private static int densityCache = -1;


    public static final void setVisibilityIfValid(View view, int visibility) {
        // Skips null views, unchanged visibility and any value other than VISIBLE, INVISIBLE or
        // GONE.
        if (null == view || view.getVisibility() == visibility || !isValidVisibility(visibility)) {
            return;
        }

        view.setVisibility(visibility);
    }

    public static String getScreenSize(Context context) {
        if (StringUtils.isEmpty(screenSizeCache) && null != context) {
            int screenWidth = getScreenWidth(context);
            int screenHeight = getScreenHeight(context);
            if (screenWidth > 0 && screenHeight > 0) {
                // For example, a 1080 by 1920 display gives 1080*1920.
                screenSizeCache = String.valueOf(screenWidth) + "*" + String.valueOf(screenHeight);
            }
        }
        return screenSizeCache;
    }

    public static final int getScreenWidth(Context context) {
        if (null == context) {
            return 0;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm != null ? dm.widthPixels : 0;
    }

    public static final int getScreenHeight(Context context) {
        if (null == context) {
            return 0;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm != null ? dm.heightPixels : 0;
    }

    public static int getScreenDensityDpi(Context context) {
        if (-1 == densityCache && null != context) {
            densityCache = context.getResources().getDisplayMetrics().densityDpi;
        }
        return densityCache;
    }

    public static float dpToPx(Context context, float dp) {
        // The added 0.5 makes an int cast round to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5.0, which casts to 5.
        return dp * (context.getResources().getDisplayMetrics().density) + 0.5f;
    }

    /**
     * like a <code>findViewById</code>, make your code simple
     *
     * @param vt view container;
     * @param id id;
     */
    public static <T> T findView(View vt, int id) {
        // Unchecked cast: a wrong type fails with ClassCastException where the result is assigned.
        return (T) vt.findViewById(id);
    }

    public static void setVisible(View view, boolean visible) {
        if (view == null) return;
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private static boolean isValidVisibility(int visibility) {
        return View.VISIBLE == visibility || View.GONE == visibility
                || View.INVISIBLE == visibility;
    }
}
