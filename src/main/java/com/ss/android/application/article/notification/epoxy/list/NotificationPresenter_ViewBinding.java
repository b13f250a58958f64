/*
 * Binds the status panel's image and text and the retry placeholder into the presenter.
 * Placeholder taps go to onClickRetry through ButterKnife's DebouncingOnClickListener, which
 * ignores rapid repeat taps. unbind clears the image and text fields and throws if it is run
 * twice.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvabex.buzzvideo.R;

public class NotificationPresenter_ViewBinding implements Unbinder {
    private NotificationPresenter target;

    private View netWorkStatusView;

    public NotificationPresenter_ViewBinding(final NotificationPresenter target, View source) {
        this.target = target;

        target.mNotificationStatusImage = Utils.findRequiredViewAsType(source, R.id.notification_status_image, "field 'mNotificationStatusImage'", ImageView.class);
        target.mNotificationStatusText = Utils.findRequiredViewAsType(source, R.id.notification_status_text, "field 'mNotificationStatusText'", TextView.class);
        // The description names both the field and the click method, because this one view serves
        // both. It appears in the exception message if the id is missing.
        netWorkStatusView = Utils.findRequiredView(source, R.id.page_placeholder, "field 'netWorkStatusLayout' and method 'onClickRetry'");
        target.netWorkStatusLayout = netWorkStatusView;
        netWorkStatusView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onClickRetry();
            }
        });
    }

    @Override
    public void unbind() {
        NotificationPresenter target = this.target;
        // target is nulled by the first unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mNotificationStatusImage = null;
        target.mNotificationStatusText = null;
    }
}
