package com.ss.android.framework.page;

import com.ss.android.uilib.base.page.AbsFragment;

/**
 * Base of the app's fragments, beside BaseActivity: the tracked AbsFragment, with the state checks
 * its subclasses ask under these names.
 */
public abstract class BaseFragment extends AbsFragment {

    /** The views may still be touched: the fragment is attached and its view not destroyed. */
    public boolean isViewValid() {
        // Both checks are needed: attached alone is not enough once the view is destroyed.
        return isAdded() && isNotDestroyed();
    }

    /** Between onResume and onPause. */
    public boolean isActive() {
        return isResumed2();
    }

    public boolean isResumedState() {
        // Same as isActive.
        return isResumed2();
    }

    public boolean isDestroyedState() {
        return isDestroyed2();
    }
}
