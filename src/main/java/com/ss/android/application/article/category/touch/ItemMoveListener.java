package com.ss.android.application.article.category.touch;

/**
 * Implemented by the adapter; the touch callback casts the adapter to this type without checking.
 */
public interface ItemMoveListener {

    /**
     * Called by the item touch callback while an item is dragged over another item.
     * @param formPos The start position of the dragging item, int.
     * @param toPos The end position of the dragging item, int.
     * @param categoryId The category id, String, may be null.
     */
    void onItemMove(int formPos, int toPos, String categoryId);
}
