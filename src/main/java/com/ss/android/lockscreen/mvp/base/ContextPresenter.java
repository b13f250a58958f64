/*
 * Base for presenters that hold a context and a ViewMode; GuideLeadPresenter calls both setup
 * methods from its constructor.
 */
package com.ss.android.lockscreen.mvp.base;

import android.content.Context;

import com.ss.android.lockscreen.mvp.mode.ModeManager;
import com.ss.android.lockscreen.mvp.mode.ViewMode;

import java.lang.ref.WeakReference;

public abstract class ContextPresenter {

    protected Context appContext;

    protected WeakReference<Context> contextRef;

    protected ViewMode model;

    /**
     * A null context leaves both fields unchanged. getContext returns the application context, not
     * the weak one.
     */
    protected void attachContext(Context context) {
        if (context != null) {
            contextRef = new WeakReference<>(context);
            appContext = context.getApplicationContext();
        }
    }

    protected Context getContext() {
        return appContext;
    }

    protected void initModel() {
        // Fetched once; a later ModeManager reload creates a new object this field does not
        // follow.
        model = ModeManager.getInstance().getMode();
    }

}
