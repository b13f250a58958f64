/*
 * Notification row that adds a follow button to the base notification view. initViews fills the
 * shared logger with follow statistics and inflates the button from a stub. setFollowing then
 * records the media id and gives the button a new follow state built from the one passed in.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;

import butterknife.BindView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.nativeprofile.follow.FollowButton;
import com.ss.android.application.app.nativeprofile.follow.FollowRequestManager;
import com.ss.android.application.social.FollowState;

public class NotificationFollowView extends NotificationView
{
  /**
   * Stays null until initViews inflates the stub.
   */
  FollowButton followButton;

  @BindView(R.id.notification_follow_stub)
  ViewStub follow_stub;

  public NotificationFollowView(Context context)
  {
    super(context);
  }

  public NotificationFollowView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public NotificationFollowView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected int getLayout()
  {
    return R.layout.notification_follow_view_merge_cell;
  }

  @Override
  void initViews()
  {
    this.logger.putString("follow_source", "notification_one_follower");
    FollowRequestManager.fillStatisticParams(this.logger, null, "0", 0L, 0L, null);
    this.logger.putString("log_extra_v1", FollowRequestManager.buildStatisticJson(null, "0", 0L, 0L, null));
    // The layout resource must be set before inflate. A ViewStub can be inflated only once, so
    // initViews must not run twice.
    this.follow_stub.setLayoutResource(R.layout.notification_follow_view_button_default);
    this.followButton = ((FollowButton)this.follow_stub.inflate());
    this.followButton.setEventParamHelper(this.logger);
  }

  public void setFollowListener(View.OnClickListener listener)
  {
    // A null listener, or a button that has not been inflated yet, leaves the current listener in
    // place.
    if ((listener != null) && (this.followButton != null))
      this.followButton.setOnClickListener(listener);
  }

  public void setFollowing(FollowState following)
  {
    // following must be non-null and initViews must already have run; otherwise this throws.
    this.logger.putString("media_id", String.valueOf(following.userId));
    this.followButton.bindStatus(new FollowState(following));
  }
}
