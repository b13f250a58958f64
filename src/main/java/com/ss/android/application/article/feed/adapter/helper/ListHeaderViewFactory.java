/*
 * Hands out the list header view. It takes the one ViewPreloader built ahead of time when that
 * view is free, and inflates a new one otherwise.
 */
package com.ss.android.application.article.feed.adapter.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.init.ViewPreloader;

/**
 * Returns the preloaded list header view if it is not attached, otherwise inflates a new one.
 */

public class ListHeaderViewFactory {

    public static View obtainHeaderView(Context context) {
        ViewGroup rootView = null;
        // Checking and clearing the shared field under the lock lets only one caller take the
        // preloaded view; later callers inflate their own.
        synchronized (ViewPreloader.listHeaderLock) {
            // A preloaded view that already has a parent is left where it is and not reused.
            if (ViewPreloader.listHeaderView != null && ViewPreloader.listHeaderView.getParent() == null) {
                rootView = (ViewGroup) ViewPreloader.listHeaderView;
                ViewPreloader.listHeaderView = null;
            }
        }
        if (rootView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent, so the caller must attach it.
            rootView = (ViewGroup) inflater.inflate(R.layout.list_header, null);
        }
        return rootView;
    }
}
