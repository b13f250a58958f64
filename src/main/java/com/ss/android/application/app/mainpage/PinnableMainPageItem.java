/*
 * Feed query that passes its six arguments straight to FeedbackQuery and adds two mutable flags,
 * pinned and hidden, both starting false.
 */
package com.ss.android.application.app.mainpage;

import com.ss.android.application.app.feedback.FeedbackQuery;

public class PinnableMainPageItem extends FeedbackQuery {

  public boolean pinned = false;
  public boolean hidden = false;

  public PinnableMainPageItem(String category, long refreshType, long maxBehotTime, int minBehotTime, long afterLoadMoreBehotTime, int gidLength) {
    super(category, refreshType, maxBehotTime, minBehotTime, afterLoadMoreBehotTime, gidLength);
  }
}
