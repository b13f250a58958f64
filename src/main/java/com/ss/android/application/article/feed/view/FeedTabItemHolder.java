/*
 * Ties one tab view to its layout and its index. select() goes through the layout's click
 * handling, so the listener callbacks fire just as for a real tap. isBadgeVisible is true when
 * either the number badge or the dot is visible.
 */
package com.ss.android.application.article.feed.view;

import android.view.View;

public class FeedTabItemHolder {
    private FeedTabItemView itemView;
    private FeedTabLayout tabLayout;
    private int position;
    private FeedCellState cellState;

    public FeedTabItemHolder(FeedTabLayout tabLayout, FeedTabItemView itemView, int position) {
        this.tabLayout = tabLayout;
        this.itemView = itemView;
        this.position = position;
    }

    public FeedTabItemView getItemView() {
        return itemView;
    }


    public void setCellState(FeedCellState cellState) {
        this.cellState = cellState;
    }

    public FeedCellState getCellState() {
        return cellState;
    }

    /**
     * Has no effect until the layout has a select listener. It also needs the view's tag to be
     * this holder, which the layout's add methods set.
     */
    public void select() {
        tabLayout.onClick(itemView);
    }

    public int getPosition() {
        return position;
    }

    public boolean isBadgeVisible() {
        return itemView.badgeView.getVisibility() == View.VISIBLE
                || itemView.badgeDotView.getVisibility() == View.VISIBLE;
    }
}
