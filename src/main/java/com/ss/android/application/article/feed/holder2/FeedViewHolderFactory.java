/*
 * Creates feed view holders for a few fixed view types: a list header, two inflated layouts and a
 * sub-category tab view. Any other type gets a blank View. It first finds the OnViewBoundListener
 * whose config has the same view type and passes it to the holder, which calls it at once.
 */
package com.ss.android.application.article.feed.holder2;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.category.view.SubCategoryTabView;
import com.ss.android.application.article.feed.adapter.helper.ListHeaderViewFactory;

public class FeedViewHolderFactory {

    public static FeedViewHolder createViewHolder(ViewGroup parent, int viewType, SparseArray<ViewHolderConfig> configs, String type) {
        OnViewBoundListener listener = null;
        if (configs != null) {
            // The loop does not stop at a match, so when several configs share a type the last one
            // by position supplies the listener. No match means no callback.
            for (int i = 0, size = configs.size(); i < size; i++) {
                // valueAt(i) walks the configs by position, so matching works whatever keys
                // they are stored under.
                if (configs.valueAt(i).viewType == viewType) {
                    listener = configs.valueAt(i).listener;
                }
            }
        }
        View itemView = null;
        Context context = parent.getContext();
        if (viewType == 101) {
            itemView = ListHeaderViewFactory.obtainHeaderView(context);
            return new FeedViewHolder(viewType, itemView, listener);
        }

        if (viewType == 103) {
            itemView = LayoutInflater.from(context).inflate(R.layout.subscribed_sources_view_venus, null, false);
            return new FeedViewHolder(viewType, itemView, listener);
        }

        if(viewType == 104){
            itemView = LayoutInflater.from(context).inflate(R.layout.my_dashboard_info, null, false);
            return new FeedViewHolder(viewType, itemView, listener);
        }

        if (viewType == 106) {
            itemView = new SubCategoryTabView(context);
            return new FeedViewHolder(viewType, itemView, listener);
        }

        // An unknown view type falls back to an empty View, so a holder is always returned.
        itemView = new View(context);

        return new FeedViewHolder(viewType, itemView, listener);
    }
}
