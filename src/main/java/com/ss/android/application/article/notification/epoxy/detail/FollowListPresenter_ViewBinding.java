/*
 * ButterKnife view binding for FollowListPresenter. The constructor fills the status image and
 * text fields from the given layout, and findRequiredViewAsType throws if either id is missing.
 * unbind clears them and may run only once.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvabex.buzzvideo.R;

public class FollowListPresenter_ViewBinding implements Unbinder {
  private FollowListPresenter target;

  public FollowListPresenter_ViewBinding(FollowListPresenter target, View source) {
    this.target = target;

    target.mNotificationStatusImage = Utils.findRequiredViewAsType(source, R.id.notification_status_image, "field 'mNotificationStatusImage'", ImageView.class);
    target.mNotificationStatusText = Utils.findRequiredViewAsType(source, R.id.notification_status_text, "field 'mNotificationStatusText'", TextView.class);
  }

  @Override
  public void unbind() {
    FollowListPresenter target = this.target;
    // A second unbind fails here because the target reference has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNotificationStatusImage = null;
    target.mNotificationStatusText = null;
  }
}
