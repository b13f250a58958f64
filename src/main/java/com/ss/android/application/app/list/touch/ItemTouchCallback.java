/*
 * Drives RecyclerView drag-to-reorder and swipe gestures for ItemTouchHelper. getMovementFlags
 * picks the allowed directions from the layout manager. onMove and onSwiped turn gestures into
 * adapter positions for the ItemTouchListener. onSelectedChanged and clearView let a view holder
 * that implements ItemTouchViewHolder show and then drop its active look. During a swipe,
 * onChildDraw fades and slides the item itself, and clearView restores the alpha afterwards.
 */
package com.ss.android.application.app.list.touch;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.os.Build;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An implementation of {@link ItemTouchHelper.Callback} that enables basic drag & drop and
 * swipe-to-dismiss. Drag events are automatically started by an item long-press.<br/>
 *
 *
 *
 * @see ItemTouchListener
 * @see ItemTouchViewHolder
 * @see DragStartListener
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

  private final ItemTouchListener touchListener;

  public ItemTouchCallback(ItemTouchListener listener) {
    touchListener = listener;
  }

  @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // Grid items can be dragged in all four directions but get swipe flags of 0, so they never
    // swipe even though isItemViewSwipeEnabled returns true. Lists drag only vertically and swipe
    // horizontally.
    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
      int dragFlags = ItemTouchHelper.Callback.makeMovementFlags(
              ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN,
              0);
      return dragFlags;
    } else {
      // Set movement flags based on the layout manager
      int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
      int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
      return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

  }

  @Override
  public boolean isItemViewSwipeEnabled() {
    return true;
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                                RecyclerView.ViewHolder target) {
    // Items of different view types never swap: returning false leaves the list unchanged, and the
    // listener is not called.
    if (source.getItemViewType() != target.getItemViewType()) {
      return false;
    }

    //虽然移动的是两个view， 但是从adapter 看来这里移动的是两个数据项
    touchListener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
    return true;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    touchListener.onItemSwiped(viewHolder.getAdapterPosition());
  }

  @Override
  public boolean isLongPressDragEnabled() {
    return true;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);
    // Undoes the fade applied in onChildDraw, so a recycled view is not left transparent.
    viewHolder.itemView.setAlpha(1.0F);

    if (viewHolder instanceof ItemTouchViewHolder) {
      // Tell the view holder it's time to restore the idle state
      ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
      itemViewHolder.onItemCleared();
    }
  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    // Fires when a drag or a swipe starts; the return to idle is handled by clearView.
    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
      if (viewHolder instanceof ItemTouchViewHolder) {
        ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
        itemViewHolder.onItemSelected();
      }
    }

    super.onSelectedChanged(viewHolder, actionState);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public void onChildDraw(Canvas c, RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
      // Alpha falls linearly with distance: on a 400-pixel-wide item, a dX of -100 gives 1 -
      // 100/400 = 0.75, and a full-width swipe gives 0.
      float alpha = 1.0F - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
      viewHolder.itemView.setAlpha(alpha);
      viewHolder.itemView.setTranslationX(dX);
    } else {
      // Drags use the default ItemTouchHelper rendering.
      super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
  }
}
