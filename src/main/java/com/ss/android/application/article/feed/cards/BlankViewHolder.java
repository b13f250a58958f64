package com.ss.android.application.article.feed.cards;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Placeholder view holder with no view; binding it does nothing.
 */
public class BlankViewHolder extends RecyclerView.ViewHolder {
  protected BlankViewHolder() {
    super(null);
  }

  public void bind() {

  }
}
