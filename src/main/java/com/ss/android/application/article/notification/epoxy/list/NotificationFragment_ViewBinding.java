/*
 * Copies the fragment's list, status container and swipe layout out of the inflated layout into
 * its fields. ButterKnife's findRequiredViewAsType throws if an id is missing or has the wrong
 * type. unbind clears the fields again and can run only once.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvabex.buzzvideo.R;

public class NotificationFragment_ViewBinding implements Unbinder {
    private NotificationFragment target;

    public NotificationFragment_ViewBinding(NotificationFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.statusLayout = Utils.findRequiredViewAsType(source, R.id.notification_status_layout, "field 'statusLayout'", ViewGroup.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        NotificationFragment target = this.target;
        // The first unbind nulls target, so a second call throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.recyclerView = null;
        target.statusLayout = null;
        target.swipeRefreshLayout = null;
    }
}
