package com.ss.android.application.app.list.touch;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener for manual initiation of a drag.
 */
public interface DragStartListener {

    /**
     * Called when a drag is to be initiated with the current recyclerView as the RecyclerView
     * which contains current view.
     *
     * @param viewHolder The view holder currently being dragged.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
