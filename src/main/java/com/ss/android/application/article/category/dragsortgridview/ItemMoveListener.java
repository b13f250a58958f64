/*
 * Adds two drag calls to the sticky-header grid adapter contract: reordering items and hiding one
 * cell.
 */
package com.ss.android.application.article.category.dragsortgridview;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

public interface ItemMoveListener extends StickyGridHeadersSimpleAdapter {
    void reorderItems(int fromPosition, int toPosition);

    void setHiddenPosition(int hiddenPosition);
}
