/*
 * Shows a horizontal strip of subscribed sources with a fixed "add" entry first. setData keeps at
 * most the first ten sources and puts a blank SourceSubscription at index 0 as that entry. Each
 * bind picks a layout from the position: position 0 becomes the add button, which calls
 * onRefreshRequested, and every other position shows a source, which calls onSourceSelected. Every
 * row is built from the same layout. Each view holder remembers its views' original look so that a
 * recycled add row can be put back to a source row.
 */
package com.ss.android.application.article.subscribe;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.subscribe.SourceSubscription;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.ShiningView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.ShiningViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SubscribeSourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SourceSubscription> mItems = new ArrayList<>();
    private SubscribedSourcesFragment.SourceSelectionListener mListener;
    private Context mContext;
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;

    public SubscribeSourceAdapter(Context context, SubscribedSourcesFragment.SourceSelectionListener listener) {
        mContext = context;
        mListener = listener;
        loadPadding();
    }

    /**
     * The list must not be null, because size() is called on it. Example: 25 sources become items
     * 0 to 10, with the blank add entry at 0 and the first ten sources at 1 to 10, so getItemCount
     * returns 11. An empty list leaves only the add entry.
     */
    public void setData(List<SourceSubscription> list) {
        mItems.clear();
        if (list.size() > 10) {
            mItems.addAll(list.subList(0, 10));
        } else {
            mItems.addAll(list);
        }
        // Position 0 is reserved for the "add" entry
        mItems.add(0, new SourceSubscription());
        notifyDataSetChanged();
    }

    /**
     * Converts dp values to pixels for the current screen density. The three binders mix these
     * values to set the outer gaps of the strip: 20dp before the first item, 10dp between items
     * and 20dp after the last.
     */
    public void loadPadding() {
        mPaddingLeft = (int)ViewUtils.dpToPx(mContext, 10);
        mPaddingTop = (int)ViewUtils.dpToPx(mContext, 16);
        mPaddingBottom = (int)ViewUtils.dpToPx(mContext, 16);
        mPaddingRight = (int)ViewUtils.dpToPx(mContext, 20);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        return inflateViewHolder(container, viewType);
    }

    public SubscribeSourceViewHolder inflateViewHolder(ViewGroup container, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.subscribe_source_horizontal_item_venus, container, false);
        return new SubscribeSourceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SubscribeSourceViewHolder)holder, mItems.get(position), position);
    }

    /**
     * Position is checked before the last-item case. When the list holds only the add entry,
     * position 0 is also the last position, and it is still bound as the add entry.
     */
    private void bindItem(SubscribeSourceViewHolder holder, SourceSubscription item, int position) {
        if (position == 0) {
            bindAddItem(holder);
        } else if (position == getItemCount() - 1) {
            // The last source gets the wide 20dp gap on its right (left 10, right 20). Middle
            // items use 10dp on both sides.
            holder.container.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
            bindSourceItem(holder, item);
        } else {
            holder.container.setPadding(mPaddingLeft, mPaddingTop, mPaddingLeft, mPaddingBottom);
            bindSourceItem(holder, item);
        }
    }

    private void bindAddItem(SubscribeSourceViewHolder holder) {
        holder.icon.setImageResource(R.drawable.btn_follow_source_add);
        holder.icon.setBackgroundResource(R.drawable.ic_round_bg);
        holder.icon.setScaleType(ImageView.ScaleType.CENTER);
        holder.nameText.setText(R.string.feed_subscribe_follow_add);
        holder.shiningView.setVisibility(View.GONE);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRefreshRequested();
                }
            }
        });
        // Left and right are swapped on purpose: the add entry gets 20dp on the left and 10dp on
        // the right, which opens the strip.
        holder.container.setPadding(mPaddingRight, mPaddingTop, mPaddingLeft, mPaddingBottom);
    }

    private void bindSourceItem(SubscribeSourceViewHolder holder, final SourceSubscription source) {
        // Resets the background, scale type and shining visibility to the values saved in the view
        // holder. A recycled holder may last have shown the add entry, which changed all three.
        ViewCompat.setBackground(holder.icon, holder.defaultIconBackground);
        holder.icon.setScaleType(holder.defaultIconScaleType);
        holder.shiningView.setVisibility(holder.defaultShiningVisibility);
        ShiningViewUtils.bindAuthJson(holder.shiningView, source.getAuthInfo());
        GlideImageLoader2.loadImage(mContext, source.getIconUrl(), holder.icon, R.drawable.subscribe_item_default_bg_venus);
        holder.nameText.setText(source.getSourceName());
        // Clicks on a source are throttled to one per 300ms. The add entry's listener is not
        // throttled.
        holder.container.setOnClickListener(new ThrottledClickListener(300L) {
            @Override
            public void onSafeClick(View v) {
                if (mListener != null) {
                    mListener.onSourceSelected(source);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public class SubscribeSourceViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public SSImageView icon;
        public TextView nameText;
        public ShiningView shiningView;
        /**
         * These are the icon's and shining view's original states as first inflated. They are
         * saved once, in the constructor, before any bind changes them.
         */
        private Drawable defaultIconBackground;
        private ImageView.ScaleType defaultIconScaleType;
        private int defaultShiningVisibility;

        public SubscribeSourceViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.subscribed_source);
            icon = (SSImageView)itemView.findViewById(R.id.subscribed_source_icon);
            nameText = (TextView)itemView.findViewById(R.id.subscribed_source_name);
            shiningView = (ShiningView)itemView.findViewById(R.id.shining_view);
            defaultIconBackground = icon.getBackground();
            defaultIconScaleType = icon.getScaleType();
            defaultShiningVisibility = shiningView.getVisibility();
        }
    }
}
