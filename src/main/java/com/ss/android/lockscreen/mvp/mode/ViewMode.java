/*
 * Holds the flags a guide view is drawn from. ModeManager.ModeFactory picks OnceMode for strategy
 * 1, CountedMode for 2 and DefaultMode otherwise; refresh lets a mode recompute its flags after
 * GuideCounter changes.
 */
package com.ss.android.lockscreen.mvp.mode;

import com.ss.android.lockscreen.mvp.guide.GuideCounter;
import com.ss.android.lockscreen.utils.LockScreenUtils;

/**
 * View mode determines the appearance of the guide shown by
 * {@link com.ss.android.lockscreen.mvp.guide.GuideContract.View2}. There are three modes,
 * {@code DEFAULT, ONCE, COUNTED}.
 */
public class ViewMode {

    /**
     * Read once when the mode is constructed; later changes to the feature do not reach it.
     */
    public boolean enabled = LockScreenUtils.isFeatureEnabled();
    public boolean cacheable = true;
    public boolean locked = false;
    public int mode = 0;
    public boolean primary = false;
    public boolean shouldShow = false;

    public boolean guideVisible = true;
    public boolean keepVisible = false;
    public boolean ensureVisible = false;
    public boolean primaryVisible = true;
    public boolean secondaryVisible = true;

    /**
     * A no-op here, so DefaultMode and OnceMode keep their constructor flags across refreshes.
     */
    public void refresh() {

    }

    public static class DefaultMode extends ViewMode {
    }

    public static class OnceMode extends ViewMode {
        public OnceMode() {
            mode = 1;
            locked = true;
            cacheable = false;

            primary = true;
        }
    }

    public static class CountedMode extends ViewMode {

        public CountedMode() {
            mode = 2;

            primary = true;
            cacheable = false;
            // Called from the constructor so the flags match the stored counter as soon as the
            // mode exists.
            refresh();
        }

        @Override
        public void refresh() {
            super.refresh();

            // Example: with threshold 2 and count 2, canShow is true, so the guide is hidden and
            // the keep and ensure buttons are shown. With count 3 it is false, and the guide shows
            // locked with both panels.
            shouldShow = GuideCounter.canShow();
            if (shouldShow) {
                applyLimitReached();
            } else {

                // Keep guide view showing
                applyUnderLimit();
            }
        }

        private void applyLimitReached() {
            locked = false;

            guideVisible = false;

            keepVisible = true;
            ensureVisible = true;
            primaryVisible = false;
            secondaryVisible = false;
        }

        private void applyUnderLimit() {
            locked = true;
            guideVisible = true;

            keepVisible = false;
            ensureVisible = false;
            primaryVisible = true;
            secondaryVisible = true;
        }

    }

}
