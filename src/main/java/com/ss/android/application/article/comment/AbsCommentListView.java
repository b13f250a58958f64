/*
 * Abstract base for comment lists: a ListView that must also implement CommentPresenter, passing
 * both constructor forms straight to ListView.
 */
package com.ss.android.application.article.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public abstract class AbsCommentListView extends ListView implements CommentPresenter {
  public AbsCommentListView(Context context) {
    super(context);
  }

  public AbsCommentListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
