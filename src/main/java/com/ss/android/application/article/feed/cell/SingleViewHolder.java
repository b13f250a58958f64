/*
 * Wraps one item view and adds no behaviour of its own.
 */
package com.ss.android.application.article.feed.cell;

import android.view.View;

public class SingleViewHolder {
    public View itemView;
}
