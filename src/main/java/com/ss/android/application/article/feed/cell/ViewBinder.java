/*
 * A single-method contract for binding content into a given view.
 */
package com.ss.android.application.article.feed.cell;

import android.view.View;

public interface ViewBinder {
    void bindView(View view);
}
