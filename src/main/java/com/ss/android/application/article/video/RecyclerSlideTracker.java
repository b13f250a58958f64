/*
 * Adapts the slide tracker to a RecyclerView: positions and child count come from its
 * LinearLayoutManager, and children and height come from the view itself.
 */
package com.ss.android.application.article.video;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerSlideTracker extends ItemSlideTracker<RecyclerView> {

    public RecyclerSlideTracker(SlideListener listener) {
        super(listener);
    }

    public void checkVisibility(RecyclerView recyclerView) {
        // With any other layout manager, no events are sent. Subclasses of LinearLayoutManager
        // still pass.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager mgr = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The attached child count is passed as the visible count, so every attached child counts,
        // including partly shown ones.
        super.dispatchSlideEvents(recyclerView, mgr.findFirstVisibleItemPosition(), mgr.getChildCount(), mgr.getItemCount());
    }

    @Override
    protected int getItemCount(RecyclerView viewParent) {
        // Needs an adapter to be set. It is called only when the list-end check is reached.
        return viewParent.getAdapter().getItemCount();
    }

    @Override
    protected View getChildAt(RecyclerView viewParent, int at) {
        return viewParent.getChildAt(at);
    }

    @Override
    protected int getViewHeight(RecyclerView recyclerView) {
        return recyclerView.getHeight();
    }
}
