/*
 * ButterKnife view binding for FollowListFragment. The constructor fills the recycler view and
 * status layout fields from the given root view, and findRequiredViewAsType throws if either id is
 * missing. unbind clears both fields and may run only once.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvabex.buzzvideo.R;

public class FollowListFragment_ViewBinding implements Unbinder {
  private FollowListFragment target;

  public FollowListFragment_ViewBinding(FollowListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.statusLayout = Utils.findRequiredViewAsType(source, R.id.notification_status_layout, "field 'statusLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    FollowListFragment target = this.target;
    // A second unbind fails here because the target reference has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.statusLayout = null;
  }
}
