/*
 * ButterKnife binding for NotificationView. The constructor looks up seven child views by id under
 * the given root and assigns them to the view's fields. findRequiredViewAsType throws if an id is
 * missing or the view has the wrong type, so the layout must contain all seven.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvabex.buzzvideo.R;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.ShiningView;

public class NotificationView_ViewBinding implements Unbinder {
    private NotificationView target;

    public NotificationView_ViewBinding(NotificationView notificationView, View view) {
        this.target = notificationView;
        notificationView.icon = Utils.findRequiredViewAsType(view, R.id.notification_icon, "field 'icon'", SSImageView.class);
        notificationView.mShiningView = Utils.findRequiredViewAsType(view, R.id.shining_view, "field 'mShiningView'", ShiningView.class);
        notificationView.predefinedIcon = Utils.findRequiredViewAsType(view, R.id.notification_predefined_icon, "field 'predefinedIcon'", IconFontImageView.class);
        notificationView.iconBadge = Utils.findRequiredViewAsType(view, R.id.notification_icon_badge, "field 'iconBadge'", SSImageView.class);
        notificationView.text = Utils.findRequiredViewAsType(view, R.id.notification_text, "field 'text'", TextView.class);
        notificationView.time = Utils.findRequiredViewAsType(view, R.id.notification_time, "field 'time'", TextView.class);
        notificationView.iconType = Utils.findRequiredViewAsType(view, R.id.notification_type, "field 'iconType'", SSImageView.class);
    }

    @Override
    public void unbind() {
        NotificationView target = this.target;
        // A second call throws. Only the target reference is released; the fields assigned in the
        // constructor keep their values.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
