/*
 * An SSImageView that implements AvatarImageView by loading URLs through GlideImageLoader2.
 * setPlaceHolderImage and setRoundAsCircle only record settings, so they must be called before
 * setUrl, which picks the loader from them.
 */
package com.ss.android.application.fantasy.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvabex.feature.fantasy.depend.AvatarImageView;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.uilib.base.SSImageView;

public class FantasyImageView extends SSImageView implements AvatarImageView {

    public FantasyImageView(Context context) {
        super(context);
    }

    public FantasyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private String url = "";
    /**
     * -1 means no placeholder has been set, and it is passed to the loader unchanged.
     */
    private int placeholderImage = -1;
    private boolean roundAsCircle = false;

    @Override
    public void setPlaceHolderImage(int placeHolderImage) {
        this.placeholderImage = placeHolderImage;
        // Besides being stored, the placeholder is set as the view's background right away.
        setBackgroundResource(placeHolderImage);
    }

    @Override
    public void setRoundAsCircle(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
        if (roundAsCircle) {
            // Circle mode uses the avatar loader with 0 and does not pass placeholderImage.
            GlideImageLoader2.loadAvatar(getContext(), this.url, this, 0);
        } else {
            GlideImageLoader2.loadWithPlaceholder(getContext(), this.url, this, placeholderImage);
        }
    }
}
