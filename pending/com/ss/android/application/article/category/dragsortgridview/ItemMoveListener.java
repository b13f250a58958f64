package com.ss.android.application.article.category.dragsortgridview;

/**
 * Grid-side drag contract: reorder within my items and hide the cell being dragged.
 */
public interface ItemMoveListener extends GridHeaderAdapter {
    void reorderItems(int fromPosition, int toPosition);

    void setHiddenPosition(int hiddenPosition);
}
