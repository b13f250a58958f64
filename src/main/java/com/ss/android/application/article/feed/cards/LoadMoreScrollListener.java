package com.ss.android.application.article.feed.cards;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This is a base Scroll Listener for all RecyclerView.
 * It calls <code>onLoadMore</code> that needed to be implemented by its children when Scrolling.
 */
public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
  public static String TAG = "g";
  int visibleItemCount, totalItemCount, firstVisibleItem;
  private int offset = 0;
  private boolean hasMore = true;
  private LinearLayoutManager layoutManager;
  // Margin added to the first visible position when checking whether the end is near.
  private int threshold = 1;
  private int page = 1;


  /**
   * Only works with a LinearLayoutManager, whose positions drive the end check.
   */
  public LoadMoreScrollListener(LinearLayoutManager layoutmanager) {
    this.layoutManager = layoutmanager;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    visibleItemCount = recyclerView.getChildCount();
    totalItemCount = layoutManager.getItemCount();
    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

    // Fires when the unseen items fit within the first visible position plus threshold. With 20
    // items, 5 visible and threshold 1, it fires once firstVisible reaches 14. Nothing stops it
    // firing again on each later scroll event.
    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + threshold)) {
      ++page;
      onLoadMore(page);
      hasMore = true;
    }

  }

  /**
   * Callback method to be invoked when the list reaches the end
   * and needs more data.
   */
  public abstract void onLoadMore(int page);
}
