/*
 * A notification row that adds a rounded media thumbnail to the base NotificationView and uses the
 * merge-cell layout. setMediaContent hides the thumbnail when the URL is missing, otherwise shows
 * it and loads the image through GlideImageLoader2.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.uilib.roundcorner.RoundCornerImageView;

public class NotificationMediaContentView extends NotificationView {

    @BindView(R.id.notification_media_icon)
    RoundCornerImageView mediaIcon;

    public NotificationMediaContentView(Context context) {
        super(context);
    }

    public NotificationMediaContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationMediaContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needs no setup of its own; mediaIcon is filled by the matching binding class.
     */
    @Override
    void initViews() {

    }

    @Override
    protected int getLayout() {
        return R.layout.notification_view_merge_cell;
    }

    public void setMediaContent(String url) {
        // TextUtils.isEmpty treats null as empty, so both a null and an empty URL collapse the
        // icon with GONE.
        if (TextUtils.isEmpty(url)) {
            mediaIcon.setVisibility(View.GONE);
        } else {
            mediaIcon.setVisibility(View.VISIBLE);
            GlideImageLoader2.load(getContext(), url, mediaIcon);
        }
    }
}
