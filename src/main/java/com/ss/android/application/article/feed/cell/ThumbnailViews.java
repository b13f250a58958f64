package com.ss.android.application.article.feed.cell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Plain holder of view references for a thumbnail cell.
 */
public class ThumbnailViews {
    public TextView titleView;
    public ViewGroup container;
    public View bottomBar;
    public View topBar;
    public View divider;
    /** The root kept by cells that swap their content layout. */
    public View savedRoot;
}
