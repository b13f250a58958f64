/*
 * Extends the base notification view binding: the parent's lookups run first, and then the follow
 * stub is found, which must exist as a ViewStub in the inflated layout.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.view.View;
import android.view.ViewStub;

import butterknife.internal.Utils;

import com.alvabex.buzzvideo.R;

public class NotificationFollowView_ViewBinding extends NotificationView_ViewBinding
{
  private NotificationFollowView target;

  public NotificationFollowView_ViewBinding(NotificationFollowView target, View source)
  {
    super(target, source);
    this.target = target;
    target.follow_stub = Utils.findRequiredViewAsType(source, R.id.notification_follow_stub, "field 'follow_stub'", ViewStub.class);
  }
}
