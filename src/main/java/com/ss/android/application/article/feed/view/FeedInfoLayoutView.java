/*
 * Inflates the feed info row into this RelativeLayout and exposes its comment icon, count, time,
 * source, follow status, dot, tag, pop icon and deleted-text views as public fields for callers to
 * fill.
 */
package com.ss.android.application.article.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.iconfont.IconFontImageView;

public class FeedInfoLayoutView extends RelativeLayout {
  public IconFontImageView commentIcon;
  public TextView commentCount;
  public TextView timeView;
  public TextView sourceView;
  public TextView followedStatus;

  public TextView dotView;
  public TextView articleTag;
  public ImageView popIcon;
  public TextView deletedText;

  public FeedInfoLayoutView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }

  private void initViews() {
    // With this as root, inflate attaches the layout to this view and returns it, so each lookup
    // searches this view's subtree; each cast fails if the view under that id has another type.
    View infoView = inflate(getContext(), R.layout.feed_info_layout_new, this);
    commentIcon = (IconFontImageView) infoView.findViewById(R.id.comment_icon);
    commentCount = (TextView) infoView.findViewById(R.id.comment_count);
    timeView = (TextView) infoView.findViewById(R.id.time);
    sourceView = (TextView) infoView.findViewById(R.id.source);
    popIcon = (ImageView) infoView.findViewById(R.id.popicon);
    deletedText = (TextView) infoView.findViewById(R.id.deleted_text);
    articleTag = (TextView) infoView.findViewById(R.id.article_tag);
    followedStatus = (TextView) infoView.findViewById(R.id.followed_status);
    dotView = (TextView) infoView.findViewById(R.id.dot);
  }
}
