/*
 * Base for feed cards that build their own view and wrap it in a RecyclerView holder. The
 * constructor inflates the layout from getLayoutId, creates an ImpressionViewHolder pointing back
 * at this card, then calls bindView so subclasses set up their views there. ImpressionViewHolder
 * passes open, close and action events on to the card when the card implements the matching
 * listener.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.framework.impression.ImpressionHolder;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.decoration.ActionListener;
import com.ss.android.uilib.decoration.VisibilityListener;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FeedCardViewHolder {

    /** Told of each card that finished binding; none by default. */
    public static ItemBindObserver itemBindObserver;

    public interface ItemBindObserver {
        void onItemBound(CellRef item, View itemView);
    }

    protected Context context;
    protected ArticleItemActionCallback feedCallback;
    protected ArticleListAdapter adapter;
    protected View itemView;
    private RecyclerView.ViewHolder viewHolder;

    /**
     * Fields are assigned before the layout is inflated and bindView is called, so subclasses can
     * use context and feedCallback in bindView. Subclass field initializers have not yet run at
     * that point.
     */
    public FeedCardViewHolder(ViewGroup parent, Context context, ArticleListAdapter adapter, ArticleItemActionCallback feedCallback,
                              EventParams eventParams) {
        this.context = context;
        this.feedCallback = feedCallback;
        this.adapter = adapter;
        LayoutInflater inflater = LayoutInflater.from(context);
        // With no layout, itemView is an empty placeholder view that is passed to the holder and
        // to bindView.
        if (getLayoutId() > 0) {
            itemView = inflater.inflate(getLayoutId(), parent, false);
        } else {
            itemView = new View(context);
        }
        viewHolder = new ImpressionViewHolder(itemView, this);
        bindView(itemView, eventParams);
    }
    /**
     * A card can report impressions only if it returns a tracker; the parameters are not checked
     * here.
     */
    public boolean canReportImpression(EventParams eventParams) {
        return getImpressionTracker()!=null;
    }
    public RecyclerView.ViewHolder getViewHolder() {
        return viewHolder;
    }
    public View getItemView() {
        return itemView;
    }
    /**
     * Layout resource inflated as the item view; a non-positive value inflates nothing.
     */
    protected abstract int getLayoutId();

    /**
     * No tracker by default, which makes canReportImpression false.
     */
    public ImpressionHolder getImpressionTracker(){
        return null;
    }

    protected abstract void bindView(View itemView, EventParams eventParams);

    public abstract void bind(CellRef item, int position, AtomicBoolean hasImpressed);

    public View getFooterView() {
        return null;
    }

    /**
     * Holder given to the RecyclerView; getItem returns the card so callers can reach it from the
     * holder.
     */
    public static class ImpressionViewHolder extends RecyclerView.ViewHolder
        implements ActionListener, VisibilityListener {
        private FeedCardViewHolder card;

        public ImpressionViewHolder(View itemView, FeedCardViewHolder card) {
            super(itemView);
            this.card = card;
        }

        public FeedCardViewHolder getItem() {
            return card;
        }

        /**
         * Each forward is skipped when the card does not implement the listener, so plain cards
         * ignore these events.
         */
        @Override public void onOpen() {
            if (card instanceof VisibilityListener) {
                ((VisibilityListener)card).onOpen();
            }
        }

        @Override public void onClose() {
            if (card instanceof VisibilityListener) {
                ((VisibilityListener)card).onClose();
            }
        }

        @Override public void onAction() {
            if (card instanceof ActionListener) {
                ((ActionListener)card).onAction();
            }
        }
    }
}
