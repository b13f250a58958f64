/*
 * ButterKnife view binding for FollowView. The constructor fills the avatar, name and follow
 * button fields from the given root view, and findRequiredViewAsType throws if any id is missing.
 * unbind clears all three fields and may run only once.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.nativeprofile.follow.FollowButton;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;

public class FollowView_ViewBinding implements Unbinder {
  private FollowView target;

  public FollowView_ViewBinding(FollowView target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar_icon, "field 'avatar'", SSImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'name'", SSTextView.class);
    target.follow = Utils.findRequiredViewAsType(source, R.id.follow_btn, "field 'follow'", FollowButton.class);
  }

  @Override
  public void unbind() {
    FollowView target = this.target;
    // A second unbind fails here because the target reference has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.follow = null;
  }
}
