package com.ss.android.framework.page;

import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.base.page.slideback.SlideBackHelper;

/**
 * Base of the app's screens: the tracked AbsActivity, plus the slide-back helper that
 * AbsSlideBackActivity sets up and its subclasses style.
 */
public abstract class BaseActivity extends AbsActivity {
    protected SlideBackHelper slideBackHelper;

    /** The views may still be touched: the page is neither finishing nor destroyed. */
    public boolean isViewValid() {
        return !isFinishing() && isNotDestroyed();
    }
}
