/*
 * One row of the follow list: avatar, user name and follow button, inflated from a merge layout
 * into this RelativeLayout. The Epoxy model calls the setters to fill the row. Tapping the row
 * runs the listener given to setContentListener, and the follow button handles follow toggling
 * with a fixed follow-source event parameter.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.nativeprofile.follow.FollowButton;
import com.ss.android.application.social.FollowState;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;

public class FollowView extends RelativeLayout {

    @BindView(R.id.avatar_icon)
    SSImageView avatar;
    @BindView(R.id.follow_btn)
    FollowButton follow;
    @BindView(R.id.user_name)
    SSTextView name;

    public FollowView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Every constructor calls this. Views must be inflated before binding, because binding looks
     * them up in this view's children.
     */
    private void initViews() {
        inflate(getContext(), R.layout.follow_view_merge_cell, this);
        ButterKnife.bind(this);
        EventParams eventParams = new EventParams(getClass());
        eventParams.putString("follow_source", "notification_multi_followers_detail");
        follow.setEventParamHelper(eventParams);
    }

    public FollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setText(CharSequence value) {
        name.setText(value);
    }

    /**
     * The button gets a new FollowState built from the given one rather than the object itself.
     */
    public void setFollowing(FollowState followState) {
        follow.bindStatus(new FollowState(followState));
    }

    /**
     * The listener covers the whole row, not only the name or avatar.
     */
    public void setContentListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    /**
     * Shows the default avatar drawable while loading or when the URL gives no image.
     */
    public void setAvatar(String url) {
        GlideImageLoader2.loadImage(getContext(), url, avatar,
                            R.drawable.ic_user_avatar_default);
    }

    public void setLabel(String label) {
    }
}
