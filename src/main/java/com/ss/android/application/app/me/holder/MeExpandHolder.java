/*
 * Holds an expandable Me list row: a button with an icon, a text and a badge, above a horizontal
 * RecyclerView of article thumbnails. The constructor wires the RecyclerView and its ThumbAdapter.
 * The two setter methods then hand the click listener and the actions object to both the adapter
 * and this holder. On each scroll state change, handleScrollStateChanged checks whether the list
 * is near its end; if so, it saves the last visible position into MeItemModel's static models and
 * asks the actions object to refresh.
 */
package com.ss.android.application.app.me.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.thumbnail.ThumbActions;
import com.ss.android.application.app.thumbnail.ThumbAdapter;
import com.ss.android.application.app.thumbnail.ThumbClickListener;
import com.ss.android.application.article.article.CellRef;

import java.util.List;

public class MeExpandHolder extends MeViewHolder {
    private final ImageView icon;
    private final TextView text;
    private final View itemView;
    private final TextView badge;
    private RecyclerView recyclerView;
    private ThumbAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Context pageContext;
    private final View itemButton;
    /**
     * Its hasMore result gates loading in handleScrollStateChanged.
     */
    private ThumbClickListener visibilityChecker;
    private ThumbActions loadMoreListener;
    int scrollPosition = 0;


    public MeExpandHolder(View v, Context pageContext) {
        super(v);
        this.itemView = v;
        // The icon, text and badge are looked up inside the item_botton sub-view, not the whole
        // row.
        this.itemButton = v.findViewById(R.id.item_botton);
        icon = itemButton.findViewById(R.id.me_icon);
        text = itemButton.findViewById(R.id.me_text);
        badge = itemButton.findViewById(R.id.badge);
        recyclerView = v.findViewById(R.id.thumbnail_expand);
        this.pageContext = pageContext;

        // Runs in the constructor, so the adapter exists before setLoadMoreChecker and
        // setLoadMoreListener pass it their listeners.
        initRecyclerView();
    }

    @Override
    public void bind() {
    }

    /**
     * Needs to be called before the list is first scrolled, because handleScrollStateChanged reads
     * visibilityChecker.
     */
    public void setLoadMoreChecker(ThumbClickListener listener) {
        visibilityChecker = listener;
        adapter.setItemClickListener(listener);
    }

    /**
     * Needs to be called before scrolling as well, because a near-end scroll calls
     * loadMoreListener.
     */
    public void setLoadMoreListener(ThumbActions listener) {
        loadMoreListener = listener;
        adapter.setActions(listener);
    }

    public void initRecyclerView() {
        adapter = new ThumbAdapter(pageContext);
        // The layout manager is built with the application context, not pageContext.
        layoutManager = new LinearLayoutManager(BaseApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        addScrollListener();
    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll state change goes through the near-end check, not only the change
                // to idle.
                handleScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void setText(int stringId) {
        text.setText(pageContext.getResources().getString(stringId));
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        itemButton.setOnClickListener(onClickListener);
    }

    /**
     * The text is set even when the badge is hidden.
     */
    public void setBadge(boolean visible, String value) {
        badge.setVisibility(visible ? View.VISIBLE : View.GONE);
        badge.setText(value);
    }

    public void setIcon(Drawable drawable) {
        if (drawable == null) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageDrawable(drawable);
        }
    }

    public void setScrollPosition(int position) {
        scrollPosition = position;
    }

    public void setVisible(boolean visible) {
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces all adapter items and redraws the whole list rather than notifying single changes.
     */
    public void setArticles(List<CellRef> list) {
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    public void handleScrollStateChanged(RecyclerView recyclerView, int newState) {
        // While hasMore reports true, nothing is saved and no refresh is requested.
        if (visibilityChecker.hasMore()) {
            return;
        }

        int itemCount = adapter.getItemCount();
        int lastFirstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        int lastLastVisiblePos = layoutManager.findLastVisibleItemPosition();
        int scrolledCount = lastLastVisiblePos - lastFirstVisiblePos + 1;

        // The check passes when the last visible item is within one of the end, the list has at
        // least two items and it has fewer than 31. With 10 items, first visible 6 and last
        // visible 8, scrolledCount is 3 and 6+3+1=10, so it passes. With last visible 7, the sum
        // is 9 and nothing happens.
        if (itemCount > 1 && itemCount <= lastFirstVisiblePos + scrolledCount + 1 && itemCount < 31) {
            // Thumbnail style 2 writes to defaultIcon and style 1 to selectedIcon; any other style
            // stores no position but still triggers the refresh.
            if (AppData.getInstance().getThumbnailShowStyle() == 2) {
                if (MeItemModel.defaultIcon != null) {
                    MeItemModel.defaultIcon.setExpandPosition(lastLastVisiblePos);
                }
            } else if (AppData.getInstance().getThumbnailShowStyle() == 1) {
                if (MeItemModel.selectedIcon != null) {
                    MeItemModel.selectedIcon.setExpandPosition(lastLastVisiblePos);
                }
            }
            loadMoreListener.refreshDetailSource();
        }
    }
}
