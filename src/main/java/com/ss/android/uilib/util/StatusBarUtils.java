package com.ss.android.uilib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar of a page: its colour, dark or light icons, drawing the page under it, and hiding it
 * for full-screen content. Every method ignores a null activity.
 */
public class StatusBarUtils {

    private StatusBarUtils() {
    }

    /** Height of the status bar in px; 0 when the system defines none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** Dark icons, for a light status bar. */
    public static void setLightStatusBar(Activity activity) {
        setLightStatusBar(activity, true);
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        setUiFlag(activity, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    /** Light icons, for a dark status bar. */
    public static void setDarkStatusBar(Activity activity) {
        setLightStatusBar(activity, false);
    }

    /** A white status bar with dark icons. */
    public static void applyWhiteStatusBar(Activity activity) {
        setStatusBarColor(activity, Color.WHITE);
        setLightStatusBar(activity, true);
    }

    /**
     * The page is laid out under a transparent status bar; the page pads its own top by
     * getStatusBarHeight.
     */
    public static void setupStatusBar(Activity activity) {
        applyTranslucentStatusBar(activity, true);
    }

    /** The default look: a white status bar with dark icons, the page laid out below it. */
    public static void adjustStatusBar(Activity activity) {
        applyTranslucentStatusBar(activity, false);
        applyWhiteStatusBar(activity);
    }

    public static void applyDefaultStatusBar(Activity activity) {
        adjustStatusBar(activity);
    }

    /** enabled: the default status bar; otherwise the page is laid out under a transparent one. */
    public static void applyStatusBar(Activity activity, boolean enabled) {
        if (enabled) {
            adjustStatusBar(activity);
        } else {
            applyTranslucentStatusBar(activity, true);
        }
    }

    /** Lays the page out under a transparent status bar, or back below it. */
    public static void applyTranslucentStatusBar(Activity activity, boolean translucent) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        setUiFlag(activity, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, translucent);
        if (translucent) {
            setStatusBarColor(activity, Color.TRANSPARENT);
        }
    }

    /** Shows or hides the status bar (hidden for full-screen video). */
    public static void setStatusBarVisible(Activity activity, boolean visible) {
        if (activity == null) {
            return;
        }
        if (visible) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void updateStatusBar(Activity activity, boolean visible) {
        setStatusBarVisible(activity, visible);
    }

    public static void setFullscreen(Activity activity, boolean fullscreen) {
        setStatusBarVisible(activity, !fullscreen);
    }

    private static void setUiFlag(Activity activity, int flag, boolean on) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }
}
