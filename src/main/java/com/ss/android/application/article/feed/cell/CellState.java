/*
 * A plain mutable record of a cell's start and end indices, column and span counts, and a
 * formatter.
 */
package com.ss.android.application.article.feed.cell;

import com.ss.android.utils.app.TimeFormatter;

public class CellState {
    public TimeFormatter stateHolder;
    public int startIndex;
    public int endIndex;
    public int columnCount;
    public int spanCount;
}
