/*
 * Feeds the double-list video RecyclerView from a private copy of CellRef items plus one trailing
 * footer row. getItemViewType picks the loading footer for the position just past the list, an
 * item holder for cells whose isItemCell() is true and an ad holder for the rest, and
 * onCreateViewHolder inflates the matching layout. Ad cells that fail to bind are removed by
 * posting a RemoveItemEvent to EventBus, and detach and recycle are passed on to holders that
 * implement VisibilityListener.
 */
package com.ss.android.application.article.detail.livevideo;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.decoration.VisibilityListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DoubleListVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<CellRef> items = new ArrayList<>();
    private EventParams statsHelper;
    private DoubleListVideoActivity.ItemActionListener listener;
    private final Handler uiHandler = new Handler();

    private boolean showDownloadIcon;

    private final int VIEW_TYPE_LOADING = 0;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_AD = 2;


    public DoubleListVideoAdapter(Context context, DoubleListVideoActivity.ItemActionListener listener,
                                  EventParams statsHelper, boolean showDownloadIcon) {
        this.context = context;
        this.listener = listener;
        this.statsHelper = statsHelper;
        this.showDownloadIcon = showDownloadIcon;
    }

    /**
     * Clears and refills the adapter's own list, so later edits to the caller's list are not seen
     * here; this method sends no change notification.
     */
    public void setItems(List<CellRef> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case VIEW_TYPE_LOADING: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                                .double_list_video_detail_loading, parent, false);
                return new DoubleListLoadingViewHolder(view, listener);
            }
            case VIEW_TYPE_ITEM: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .double_list_video_detail_item, parent, false);
                return new DoubleListItemViewHolder(context, view, listener);
            }
            case VIEW_TYPE_AD: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                                .double_list_video_ad, parent, false);
                return new DoubleListAdViewHolder(view, listener, statsHelper);
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.debug("DoubleListVideoAdapter", "onBindViewHolder, position-->" + position);
        if (holder instanceof DoubleListItemViewHolder) {
            // Out-of-range positions pass null, which bind() treats as nothing to show.
            CellRef cell = position >= 0 && position < items.size() ? items.get(position) : null;
            ((DoubleListItemViewHolder)holder).bind(cell, showDownloadIcon);
        } else if (holder instanceof DoubleListLoadingViewHolder) {
            ((DoubleListLoadingViewHolder)holder).showState(listener.hasMore());
        } else if (holder instanceof DoubleListAdViewHolder) {
            DoubleListAdViewHolder adViewHolder = (DoubleListAdViewHolder) holder;
            Logger.debug("DoubleListVideoAdapter", "bindAd, position-->" + position);
            bindAdViewHolder(adViewHolder);
        }

    }

    private void bindAdViewHolder(final DoubleListAdViewHolder holder) {
        // The holder's current adapter position, not the position argument, selects the cell.
        final int position = holder.getAdapterPosition();
        final CellRef cell = this.items.get(position);
        boolean result = holder.bind(cell);
        if (!result) {
            // The removal event goes through uiHandler as a queued message, so it is delivered
            // after this bind call has returned rather than during it.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new DoubleListVideoActivity.RemoveItemEvent(cell));
                    Logger.debug("DoubleListVideoAdapter", "remove item, position-->" + position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer: with 3 items the count is 4 and position 3 is the loading
        // row.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list position 0 is the footer, so items.get is never reached for it.
        if (position == items.size()) {
            return VIEW_TYPE_LOADING;
        }
        if (items.get(position).isItemCell()) {
            return VIEW_TYPE_ITEM;
        }

        return VIEW_TYPE_AD;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Detach maps to onClose and recycle to onOpen, so ad holders unbind on recycle and item
        // holders release their video on detach.
        if (holder instanceof VisibilityListener) {
            ((VisibilityListener) holder).onClose();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof VisibilityListener) {
            ((VisibilityListener) holder).onOpen();
        }
    }
}
