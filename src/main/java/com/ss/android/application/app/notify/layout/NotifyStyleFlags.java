/*
 * Derives, once in the constructor, the boolean layout choices for a push notification from a
 * PushMessage and its optional bitmap; RemoteViewsBuilder reads them to pick layouts and toggle
 * views. A null message leaves every flag false. The fields are filled in a fixed order because
 * later ones read earlier ones: largeStyle uses isVideo and smallImageLargeStyle, showRightButton
 * uses largeStyle, showAbstract uses showRightButton, and abstractMarquee uses showAbstract.
 */
package com.ss.android.application.app.notify.layout;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.ss.android.application.app.notify.push.PushMessage;

public class NotifyStyleFlags {
    public boolean isVideo;
    public boolean hasLargeImage;
    public boolean hideSmallLogo;
    public boolean hasCustomColors;
    public boolean hasOriginScaleImage;
    public boolean hasBitmap;
    public boolean smallImageLargeStyle;
    public boolean largeStyle;
    public boolean showRightButton;
    public boolean showAbstract;
    public boolean contentMarquee;
    public boolean abstractMarquee;

    public NotifyStyleFlags() {
        this(null);
    }

    public NotifyStyleFlags(PushMessage pushMessage) {
        this(pushMessage, null);
    }

    public NotifyStyleFlags(PushMessage pushMessage, Bitmap bitmap) {
        this(pushMessage, bitmap, false);
    }

    /**
     * showAbstractDisabled forces showAbstract, and with it abstractMarquee, off while the other
     * flags are computed as usual.
     */
    public NotifyStyleFlags(PushMessage pushMessage, Bitmap bitmap, boolean showAbstractDisabled) {
        if (pushMessage != null) {
            isVideo = hasVideo(pushMessage);
            hasLargeImage = hasLargeImageView(pushMessage, bitmap);
            hideSmallLogo = pushMessage.disableSmallLogoIcon;
            hasCustomColors = hasCustomColors(pushMessage);
            hasOriginScaleImage = hasOriginScaleImage(pushMessage, bitmap);
            hasBitmap = bitmap != null;
            smallImageLargeStyle = pushMessage.mSmallImageLargeStyle > 0;
            largeStyle = isLargeStyle();
            showRightButton = hasRightButton(pushMessage);
            showAbstract = hasAbstract(pushMessage) && !showAbstractDisabled;
            contentMarquee = pushMessage.mEnableContentMarquee > 0;
            abstractMarquee = showAbstract && pushMessage.mEnableAbstractMarquee > 0;
        }
    }

    private boolean hasVideo(PushMessage pushMessage) {
        return pushMessage != null && (pushMessage.showVideoStyle) && pushMessage.isVideo;
    }

    /**
     * A large image needs a URL, the showLargeImage switch, a loaded bitmap and API 16 or higher.
     */
    private boolean hasLargeImageView(PushMessage pushMessage, Bitmap bitmap) {
        return !TextUtils.isEmpty(pushMessage.largeImageUrl)
                && pushMessage.showLargeImage
                && bitmap != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    private boolean hasOriginScaleImage(PushMessage pushMessage, Bitmap bitmap) {
        // Only video messages that ask for original scale qualify; e.g. a 400x300 bitmap gives
        // 1200 <= 1200 and passes, while 800x400 gives 2400 > 1600 and fails.
        if (hasVideo(pushMessage) && pushMessage.showOriginScaleImage && bitmap != null) {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            // 宽高比不超过4:3
            return width * 3 <= height * 4;
        }
        return false;
    }

    private boolean hasCustomColors(PushMessage pushMessage) {
        // Integer.MAX_VALUE in any of the three colour fields means that colour is unset, so
        // custom colours are used only when all three are given.
        return pushMessage != null
                && pushMessage.bgColor != Integer.MAX_VALUE
                && pushMessage.titleColor != Integer.MAX_VALUE
                && pushMessage.textColor != Integer.MAX_VALUE;
    }

    private boolean isLargeStyle() {
        return smallImageLargeStyle || isVideo;
    }

    /**
     * Large-style layouts never show the right button, and hasAbstract in turn excludes the
     * abstract whenever the button is shown.
     */
    private boolean hasRightButton(PushMessage pushMessage) {
        return pushMessage != null && pushMessage.mShowRightButton > 0 && !largeStyle;
    }

    private boolean hasAbstract(PushMessage pushMessage) {
        return !showRightButton
                && pushMessage != null
                && !TextUtils.isEmpty(pushMessage.mAbstract)
                && pushMessage.mShowAbstract > 0;
    }

}
