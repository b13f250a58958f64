/*
 * Fills the request view's four fields by looking up each id in the given source view and checking
 * that the found view has the expected type.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvabex.buzzvideo.R;
import com.ss.android.buzz.ui.TipsView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;

public class NotificationFollowRequestView_ViewBinding
  implements Unbinder
{
  private NotificationFollowRequestView target;

  public NotificationFollowRequestView_ViewBinding(NotificationFollowRequestView target, View source)
  {
    this.target = target;
    // findRequiredViewAsType throws when the id is absent or the view has a different type, and
    // the quoted field name appears in that error.
    target.followMessage = Utils.findRequiredViewAsType(source, R.id.follow_request_title, "field 'followMessage'", SSTextView.class);
    target.followMessageIcon = Utils.findRequiredViewAsType(source, R.id.follow_notification_icon, "field 'followMessageIcon'", SSImageView.class);
    target.subFollowMessage = Utils.findRequiredViewAsType(source, R.id.follow_request_desc, "field 'subFollowMessage'", SSTextView.class);
    target.tipsView = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tipsView'", TipsView.class);
  }

  @Override
  public void unbind()
  {
    // Unbinding only drops the reference to the target; the fields already assigned keep their
    // views.
    this.target = null;
  }
}
