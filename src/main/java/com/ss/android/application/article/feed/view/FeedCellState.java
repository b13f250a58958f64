/*
 * Mutable holder for a cell's item type, mode, enabled flag, label and the views that render it.
 * Only enabled is set by the constructor, mode starts at 0, and the view fields start null.
 */
package com.ss.android.application.article.feed.view;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class FeedCellState {
    public int itemType;
    public int mode = 0;
    public boolean enabled;
    public String label;
    public ViewGroup contentContainer;
    public TextView titleView;
    public ViewGroup container;
    public ImageView iconView;
    public TextView countView;
    public ImageView badgeIcon;

    public FeedCellState(boolean enabled) {
        this.enabled = enabled;
    }
}
