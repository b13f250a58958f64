package com.ss.android.application.article.feed.cards;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.application.BVApplication;
import com.ss.android.uilib.util.ViewUtils;

/**
 * Gives every item an 8 dp gap on its left side and no other offset, with the dp value converted
 * to pixels once when the decoration is built.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
  private int spacing;

  public ItemOffsetDecoration() {
    spacing = (int) ViewUtils.dpToPx(BVApplication.getInstance(), 8);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    // set overwrites whatever the super call wrote.
    outRect.set(spacing, 0, 0, 0);
  }
}
