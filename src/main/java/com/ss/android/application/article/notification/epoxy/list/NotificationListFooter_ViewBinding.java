/*
 * Looks up the footer's six children by id and stores them in its fields. The three typed views
 * are checked against their classes. unbind nulls all six fields and throws if it is called twice.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.base.CircularProgressView;

public class NotificationListFooter_ViewBinding implements Unbinder {
    private NotificationListFooter target;

    public NotificationListFooter_ViewBinding(NotificationListFooter target, View source) {
        this.target = target;

        target.loadingView = Utils.findRequiredViewAsType(source, R.id.ss_loading, "field 'loadingView'", CircularProgressView.class);
        target.text = Utils.findRequiredViewAsType(source, R.id.ss_text, "field 'text'", TextView.class);
        target.retry = Utils.findRequiredViewAsType(source, R.id.ss_retry, "field 'retry'", Button.class);
        // These three are checked only for presence, because the footer declares them as plain
        // View.
        target.altView = Utils.findRequiredView(source, R.id.ss_alt_view, "field 'altView'");
        target.moreView = Utils.findRequiredView(source, R.id.ss_more, "field 'moreView'");
        target.writeCommentTipView = Utils.findRequiredView(source, R.id.write_comment_tip, "field 'writeCommentTipView'");
    }

    @Override
    public void unbind() {
        NotificationListFooter target = this.target;
        // target is already null after the first unbind, so a repeated call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.loadingView = null;
        target.text = null;
        target.retry = null;
        target.altView = null;
        target.moreView = null;
        target.writeCommentTipView = null;
    }
}
