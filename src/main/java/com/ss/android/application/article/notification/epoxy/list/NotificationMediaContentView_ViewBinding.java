/*
 * Adds the media thumbnail to the base row binding. The superclass binds the shared fields first,
 * and then notification_media_icon is required and checked as a RoundCornerImageView.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.view.View;

import butterknife.internal.Utils;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.roundcorner.RoundCornerImageView;

public class NotificationMediaContentView_ViewBinding extends NotificationView_ViewBinding {
    private NotificationMediaContentView target;

    public NotificationMediaContentView_ViewBinding(NotificationMediaContentView target, View source) {
        super(target, source);
        this.target = target;

        target.mediaIcon = Utils.findRequiredViewAsType(source, R.id.notification_media_icon, "field 'mediaIcon'", RoundCornerImageView.class);
    }

}
