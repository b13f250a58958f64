package com.ss.android.application.article.feed.cards;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the footer row ArticleMultiAdapter shows after its articles; adds no behaviour.
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {
  public FooterViewHolder(View itemView) {
    super(itemView);
  }
}
