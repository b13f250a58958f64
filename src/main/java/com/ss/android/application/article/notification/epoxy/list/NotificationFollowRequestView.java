/*
 * Vertical row with a title, an icon, a description and a tips view, inflated from its own layout.
 * Callers set the texts and the icon image through plain setters.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvabex.buzzvideo.R;
import com.ss.android.buzz.ui.TipsView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;

public class NotificationFollowRequestView extends LinearLayout
{

  @BindView(R.id.follow_request_title)
  SSTextView followMessage;

  @BindView(R.id.follow_notification_icon)
  SSImageView followMessageIcon;

  @BindView(R.id.follow_request_desc)
  SSTextView subFollowMessage;

  @BindView(R.id.tips)
  TipsView tipsView;

  public NotificationFollowRequestView(Context context)
  {
    // Both shorter constructors chain into the three-argument one, so inflation and binding happen
    // however the view is created.
    this(context, null);
  }

  public NotificationFollowRequestView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public NotificationFollowRequestView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private int getLayout()
  {
    return R.layout.notification_follow_request_view_ceil;
  }

  private void initView()
  {
    // The value 1 is LinearLayout.VERTICAL, which stacks the inflated children from top to bottom.
    setOrientation(1);
    inflate(getContext(), getLayout(), this);
    // Binding must come after inflation, because it looks up the views that the layout has just
    // added.
    ButterKnife.bind(this);
  }

  public void setFollowText(String text)
  {
    this.followMessage.setText(text);
  }

  public void setImageRes(int resId)
  {
    this.followMessageIcon.setImageResource(resId);
  }

  @Override
  public void setOnClickListener(View.OnClickListener listener)
  {
    super.setOnClickListener(listener);
  }

  public void setSubFollowText(String text)
  {
    this.subFollowMessage.setText(text);
  }
}
