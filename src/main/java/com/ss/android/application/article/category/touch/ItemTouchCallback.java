/*
 * Configures ItemTouchHelper drag behavior for channel RecyclerViews. getMovementFlags stores the
 * touched holder and picks directions from the layout manager. isLongPressDragEnabled then checks
 * that stored holder: drag must be enabled, and any channel it carries must be of type
 * TYPE_CHANEL_MY. onMove reports moves onto MyChannelViewHolder targets to the adapter. Elevation
 * and background are raised when a holder is selected and reset in clearView, which also tells the
 * adapter the drag ended if it implements ItemDragListener.
 */
package com.ss.android.application.article.category.touch;

import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.category.ChannelBase;
import com.ss.android.application.article.category.dragsortgridview.ChannelRecyclerAdapter;
import com.ss.android.application.article.category.dragsortgridview.ChannelType;
import com.ss.android.uilib.util.ViewUtils;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private ItemSwipeListener swipeListener;
    /**
     * False until setDragEnabled turns it on.
     */
    private boolean dragEnabled = false;
    private boolean swipeEnabled = false;
    /**
     * Last hovered target, kept so its elevation can be reset when the target changes or the drag
     * ends.
     */
    private RecyclerView.ViewHolder targetViewHolder;
    /**
     * Written by getMovementFlags and read by isLongPressDragEnabled, so the latter depends on the
     * former having run for the pressed holder.
     */
    private RecyclerView.ViewHolder selectedViewHolder;
    private Context context;
    private ItemDragListener dragListener;
    /**
     * Pixel values converted from 1 dp and 0.75 dp, so the dragged item sits above the hovered
     * target.
     */
    private float elevationSelected;
    private float elevationNormal;

    /**
     * A callback when swiped out a holder
     */
    public interface ItemSwipeListener {
        /**
         * called when a holder is swiped out of recyclerview
         *
         * @param position The position of the removed holder
         */
        void onItemSwiped(int position);
    }

    public interface ItemDragListener {
        /**
         * called when a long press drag is allowed for a holder
         *
         * @param position The position of the holder
         */
        void onItemDragStarted(int position);

        /**
         * called when a holder drag is finished
         *
         * @param position The position of the finished holder
         */
        void onItemDragFinished(int position);
    }

    public ItemTouchCallback(Context context) {
        this.context = context;
        elevationSelected = ViewUtils.dpToPx(this.context, 1f);
        elevationNormal = ViewUtils.dpToPx(this.context, 0.75f);
    }

    public void setSwipeListener(ItemSwipeListener listener) {
        swipeListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // No long-press drag is allowed before any holder is known.
        if (selectedViewHolder == null) {
            return false;
        }
        // Holders whose channel has any other type cannot be dragged; a null channel or another
        // holder class falls through to the dragEnabled check.
        if (selectedViewHolder instanceof ChannelRecyclerAdapter.BaseChannelViewHolder) {
            ChannelBase channel = ((ChannelRecyclerAdapter.BaseChannelViewHolder) selectedViewHolder).getChannel();
            if (channel != null && channel.getChannelType() != ChannelType.TYPE_CHANEL_MY) {
                return false;
            }
        }

        if (dragListener != null && dragEnabled) {
            // Notifies the listener that a long-press drag is starting at this position.
            dragListener.onItemDragStarted(selectedViewHolder.getAdapterPosition());
        }
        // Equivalent to dragEnabled.
        return dragEnabled && true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;
        // Remembered for isLongPressDragEnabled.
        selectedViewHolder = viewHolder;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Grids may drag in all four directions with no swipe; a horizontal list drags sideways
        // and swipes vertically, and a vertical list does the reverse; any other layout manager
        // gets no movement.
        if (layoutManager instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP
                    | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT
                    | ItemTouchHelper.RIGHT;
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int orientation = linearLayoutManager.getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            RecyclerView.ViewHolder target) {
        // Moving onto a new target flattens the previous one.
        if (targetViewHolder != null && targetViewHolder != target) {
            setItemElevation(targetViewHolder.itemView, 0f);
        }
        targetViewHolder = target;
        setItemElevation(viewHolder.itemView, elevationSelected);
        setItemElevation(target.itemView, elevationNormal);
        // Only moves onto MyChannelViewHolder targets are reported and accepted; returning false
        // leaves the order alone. The adapter must implement ItemMoveListener or the cast throws
        // ClassCastException, and the category id is passed as null.
        if (target instanceof ChannelRecyclerAdapter.MyChannelViewHolder) {
            ItemMoveListener adapter = (ItemMoveListener) recyclerView
                    .getAdapter();
            adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition(), null);
            return true;
        }

        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (swipeListener != null) {
            swipeListener.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // For the idle state the holder can be null, so styling applies only when a drag or swipe
        // begins; clearView undoes it.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            setItemElevation(viewHolder.itemView, elevationSelected);
            viewHolder.itemView.setBackgroundColor(
                    context.getResources().getColor(R.color.common_s1));
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Resets the background and both elevations, then notifies an adapter that implements
        // ItemDragListener with the holder's final adapter position.
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView
                .setBackgroundColor(context.getResources().getColor(R.color.activity_bg_color));
        if (targetViewHolder != null) {
            setItemElevation(targetViewHolder.itemView, 0f);
        }
        setItemElevation(viewHolder.itemView, 0f);
        if (recyclerView.getAdapter() instanceof ItemDragListener) {
            ((ItemDragListener) recyclerView.getAdapter())
                    .onItemDragFinished(
                            viewHolder.getAdapterPosition());
        }

    }

    private void setItemElevation(View itemView, float elevation) {
        // setElevation exists from API 21; on older releases this does nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            if (itemView == null) {
                return;
            }
            itemView.setElevation(elevation);
        }
    }
}
