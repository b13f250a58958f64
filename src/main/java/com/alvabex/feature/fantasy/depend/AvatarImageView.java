package com.alvabex.feature.fantasy.depend;

import android.widget.ImageView;

/**
 * An image view of the host that loads a picture by URL (avatars, covers).
 */
public interface AvatarImageView {

    void setScaleType(ImageView.ScaleType scaleType);

    void setImageResource(int resId);

    /**
     * Shown while the picture at the URL is not there.
     */
    void setPlaceHolderImage(int resId);

    void setRoundAsCircle(boolean roundAsCircle);

    /**
     * Loads and shows the picture at this URL.
     */
    void setUrl(String url);
}
