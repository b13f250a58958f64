/*
 * Callback that receives a holder's item view while the holder is being built.
 */
package com.ss.android.application.article.feed.holder2;

import android.view.View;

public interface OnViewBoundListener {
    void onViewBound(View itemView);
}
