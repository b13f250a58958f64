package com.ss.android.application.app.list.touch;

/**
 * Callback invoked when an item has changed it's position in the list.
 */
public interface ItemTouchListener {

    /**
     * @param fromPosition The list's old position of the moved item.
     * @param toPosition   The list's new position of the moved item.
     * @return {@code true} if onItemMoved caused the items to swap, {@code false} if the items were
     *         not swapped.
     */
    boolean onItemMoved(int fromPosition, int toPosition);

    /**
     * Callback triggered when an item in the list has been swiped away.
     *
     * @param position The position of the item swiped in the list.
     */
    void onItemSwiped(int position);
}
