package com.ss.android.application.app.glide.business;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ss.android.framework.FrameworkGlobals;

/**
 * Picks the Glide request manager for whatever the callers hold as their context: an Activity
 * binds the loads to its lifecycle; a fragment, a view or any other context falls back to its
 * activity or to the application.
 */
public final class GlideRequestManager {
    private GlideRequestManager() {
    }

    public static RequestManager with(Object context) {
        if (context instanceof Fragment) {
            // getActivity returns null once detached, and null then falls through to the
            // application.
            context = ((Fragment) context).getActivity();
        } else if (context instanceof View) {
            context = ((View) context).getContext();
        }
        // A finishing activity is skipped, so loads do not bind to a lifecycle about to end and go
        // to the application instead.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            return Glide.with((Activity) context);
        }
        // A null or non-Context object uses FrameworkGlobals.application.
        Context appContext = context instanceof Context
                ? ((Context) context).getApplicationContext() : FrameworkGlobals.application;
        return Glide.with(appContext);
    }
}
