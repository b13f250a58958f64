package com.ss.android.application.app.list.touch;

/**
 * Simple interface called by {@link ItemTouchCallback} when an
 * item has changed state, allowing for the view holder to respond
 * visually to the change.
 * <p>
 * For example, to make an ItemViewHolder that changes it's background when
 * an item is dragged (to indicate that it has been lifted) or that changes it's
 * elevation when an item is swiped away , you could do the following:
 * <pre>
 * {@code
 * public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
 *
 *     ImageView handleView;
 *     TextView textView;
 *
 *     public ItemViewHolder(View itemView) {
 *         super(itemView);
 *
 *         handleView = (ImageView) itemView.findViewById(R.id.handle);
 *         textView = (TextView) itemView.findViewById(R.id.text);
 *     }
 *
 *     @Override
 *     public void onItemSelected() {
 *         itemView.setBackgroundColor(Color.GRAY);
 *     }
 *
 *     @Override
 *     public void onItemCleared() {
 *         itemView.setBackgroundColor(0);
 *     }
  *}
 *
 *}
 * </pre>
 *
 */
public interface ItemTouchViewHolder {

    /**
     * Called when the {@link androidx.recyclerview.widget.ItemTouchHelper} first registers an
     * item as being moved or swiped.
     * Implementations should update the item view to indicate it's active state.
     */
    void onItemSelected();


    /**
     * Called when the {@link androidx.recyclerview.widget.ItemTouchHelper} has completed the
     * move or swipe, and the active item state should be cleared.
     */
    void onItemCleared();
}
