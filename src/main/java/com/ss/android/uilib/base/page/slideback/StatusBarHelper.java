/*
 * Configures one activity's status bar: fullscreen layout, top padding equal to the bar height,
 * bar color and light-icon mode. A Builder collects the options; the constructor copies them and,
 * when initTint is set, turns on a process-wide tint flag that the setters check before touching
 * the window. attachToContent records the last child of the content frame as the view that
 * receives padding, so it only has an effect once content has been set and fullscreen is on.
 */
package com.ss.android.uilib.base.page.slideback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.bv.android.sdk.uilib.R;
import com.ss.android.uilib.util.ViewUtils;

public class StatusBarHelper {
    private Activity activity;
    private int statusBarColor;
    private boolean fullscreen;
    private boolean paddingTop;
    private boolean lightMode;
    private boolean restoreOnChange;
    /**
     * Shared by every helper: once any helper is built with initTint, later helpers see it set,
     * and nothing here clears it.
     */
    private static boolean sTintEnabled;
    private static boolean sInitialized;
    /**
     * Pixel height cache; 0 means not resolved yet.
     */
    private int statusBarHeight;
    /**
     * Receives the top padding; while it is null, padding changes do nothing.
     */
    private View contentView;

    public static class Builder {
        /**
         * A color resource id, not a color value.
         */
        private int statusBarColor = R.color.status_bar_color_default;
        private boolean fullscreen = false;
        private boolean paddingTop = false;
        private boolean lightMode = false;
        private boolean restoreOnChange = false;
        private boolean initTint = true;

        public Builder setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            return this;
        }

        public Builder setPaddingTop(boolean paddingTop) {
            this.paddingTop = paddingTop;
            return this;
        }

        public Builder setLightMode(boolean lightMode) {
            this.lightMode = lightMode;
            return this;
        }

        public Builder setRestoreOnChange(boolean restoreOnChange) {
            this.restoreOnChange = restoreOnChange;
            return this;
        }

        public Builder setInitTint(boolean initTint) {
            this.initTint = initTint;
            return this;
        }
    }

    /**
     * The body runs at most once per process.
     */
    private static void initialize() {
        if (!sInitialized) {
            sInitialized = true;
            sTintEnabled = true;
        }
    }

    public StatusBarHelper(Activity activity, Builder builder) {
        this.activity = activity;
        this.statusBarColor = builder.statusBarColor;
        this.fullscreen = builder.fullscreen;
        this.paddingTop = builder.paddingTop;
        this.lightMode = builder.lightMode;
        this.restoreOnChange = builder.restoreOnChange;
        if (builder.initTint) {
            initialize();
        }
    }

    /**
     * From Lollipop on: with tint enabled and fullscreen set, the system UI visibility is replaced
     * by the single layout-fullscreen flag; with tint disabled, the window's flag for drawing
     * system bar backgrounds is cleared. Any exception is ignored.
     */
    public void applyStatusBarFlags() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (sTintEnabled) {
                    if (fullscreen) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                }

            }
        } catch (Throwable tr) {
            // ignore
        }
    }

    public void attachToContent() {
        if (fullscreen) {
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            if (contentView != null) {
                this.contentView = contentView.getChildAt(contentView.getChildCount() - 1);
                applyPadding(this.paddingTop);
            }
        }
    }

    /**
     * Resolved once and then served from the cache.
     */
    public int getStatusBarHeight() {
        if (statusBarHeight != 0) {
            return statusBarHeight;
        }
        statusBarHeight = resolveStatusBarHeight(activity, true);
        return statusBarHeight;
    }

    /**
     * withPaddingTop true gives pixels, false gives dp by dividing by density. Example: a 72 px
     * bar at density 3.0 yields 72 or 24. If the system dimension is missing or 0, 25 dp is used,
     * converted to pixels only for true.
     */
    public static int resolveStatusBarHeight(@NonNull Context context, boolean withPaddingTop) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            if (withPaddingTop) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            } else {
                result = (int) (context.getResources().getDimension(resourceId) / context.getResources().getDisplayMetrics().density);
            }
        }

        int defaultStatusBarHeight;
        if (withPaddingTop) {
            defaultStatusBarHeight = (int) ViewUtils.dpToPx(context, 25);
        } else {
            defaultStatusBarHeight = 25;
        }

        if (result == 0) {
            result = defaultStatusBarHeight;
        }

        return result;
    }

    /**
     * Acts only on a change, and stores the flag after applying it.
     */
    public void setPaddingEnabled(boolean enabled) {
        if (this.paddingTop != enabled) {
            applyPadding(enabled);
            this.paddingTop = enabled;
        }
    }

    /**
     * Sets the top padding to the bar height or 0 and sets the other three sides to 0.
     */
    private void applyPadding(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sTintEnabled) {
            if (contentView != null) {
                contentView.setPadding(0, enabled ? getStatusBarHeight() : 0, 0, 0);
            }
        }
    }

    /**
     * Expects a color resource id; when restoreOnChange is set, light icons are turned off before
     * the color is applied.
     */
    public void setStatusBarColorRes(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sTintEnabled) {
            statusBarColor = color;
            resetTint();
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(color));
        }
    }

    /**
     * An unparseable string makes Color.parseColor throw; the exception is ignored and the bar
     * stays unchanged.
     */
    public void setStatusBarColor(String color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sTintEnabled) {
            try {
                int colorInt = Color.parseColor(color);
                resetTint();
                activity.getWindow().setStatusBarColor(colorInt);
            } catch (Throwable tr) {
                // ignore
            }
        }
    }

    private void resetTint() {
        if (restoreOnChange) {
            setLightStatusBarForActivity(false);
        }
    }

    public void setLightStatusBarForActivity(boolean light) {
        setLightStatusBar(activity.getWindow(), light);
    }

    /**
     * Static and gated on the shared tint flag, from Android M on. Light mode sets the
     * light-status-bar flag and otherwise clears it, keeping the other visibility flags.
     */
    public static void setLightStatusBar(Window window, boolean light) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && sTintEnabled) {
                int flags = window.getDecorView().getSystemUiVisibility();
                if (light) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                window.getDecorView().setSystemUiVisibility(flags);
            }
        } catch (Throwable throwable) {
            // ignore
        }
    }
}
