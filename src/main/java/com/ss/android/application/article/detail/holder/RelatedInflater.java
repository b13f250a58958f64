package com.ss.android.application.article.detail.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates the related-item views under a detail and hands each to its callback.
 */
public class RelatedInflater {

    public interface Callback {
        void onInflated(View view, int layoutResId, ViewGroup parent);
    }

    private final LayoutInflater inflater;

    public RelatedInflater(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /** With produce false no view is made and the callback gets null, for a slot another view takes. */
    public void inflate(boolean produce, int layoutResId, ViewGroup parent, Callback callback) {
        // The parent only supplies layout params; the callback decides where the view goes. The
        // callback also gets the layout id and parent, so one callback can serve several layouts.
        View view = produce ? inflater.inflate(layoutResId, parent, false) : null;
        callback.onInflated(view, layoutResId, parent);
    }
}
