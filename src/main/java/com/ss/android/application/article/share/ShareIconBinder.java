/*
 * Sets the icon and background of a share-action image view from a ShareAction. bindIcon converts
 * the width from dp to pixels, builds an icon-font drawable of that size and picks a background by
 * action id, with id 8 showing an installed app's icon instead; setIcon is the entry point for an
 * IconFontImageView and always passes bgType 0.
 */
package com.ss.android.application.article.share;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alvabex.buzzvideo.R;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.share.ShareChannelPkgInfo;
import com.ss.android.uilib.util.ViewUtils;

public class ShareIconBinder {
    /**
     * socialIcon is dereferenced before any null check, so it must not be null; bgType 0 prefers
     * the item's own background.
     */
    public static void setIcon(IconFontImageView socialIcon, ShareAction item,
                               int width) {
        if (socialIcon.getContext() == null || item == null) {
            return;
        }

        bindIcon(socialIcon, item, width, 0);
    }

    public static void bindIcon(ImageView socialIcon, ShareAction item,
                                int widthDp, int bgType) {
        if (socialIcon == null || socialIcon.getContext() == null || item == null) {
            return;
        }
        // The width arrives in dp; the converted value is used for both the width and height of
        // the drawable.
        int width = (int) ViewUtils.dpToPx(socialIcon.getContext(), widthDp);

        // background per action type; 8 shows the icon of an installed app
        switch (item.getId()) {
            // Each listed id supplies the fallback background used when bgType is not 0 or the
            // item's background fails to apply; for example id 4 with bgType 1 gets bg_line_round.
            // Ids not listed leave the view untouched.
            case 0:
                setIconToImageView(socialIcon, item, width, bgType, R.drawable.bg_fb_messenger_round);
                break;
            case 1:
                setIconToImageView(socialIcon, item, width, bgType, R.drawable.bg_twitter_round);
                break;
            case 2:
                setIconToImageView(socialIcon, item, width, bgType, R.drawable.bg_fb_messenger_round);
                break;
            case 3:
                setIconToImageView(socialIcon, item, width, bgType, R.drawable.bg_whatsapp_round);
                break;
            case 4:
                setIconToImageView(socialIcon, item, width, bgType, R.drawable.bg_line_round);
                break;
            case 5:
                setIconToImageView(socialIcon, item, width, bgType, R.drawable.bg_message_round);
                break;
            case 6:
                setIconToImageView(socialIcon, item, width, bgType, R.drawable.bg_email_round);
                break;
            case 7:
                setIconToImageView(socialIcon, item, width, bgType, R.drawable.detail_action_item_bg_round);
                break;

            case 8: {
                ShareChannelPkgInfo pkgInfo = item.getChannelInfo();
                if (pkgInfo != null) {
                    // With channel info present, the drawable is the icon of the app for that
                    // package; otherwise the icon font is drawn at the converted width.
                    socialIcon.setImageDrawable(SystemShareHandler.loadAppIcon(pkgInfo.getPackageName()));
                } else {
                    socialIcon.setImageDrawable(IconDrawableBuilder.build(socialIcon.getContext(), item.getIconRes(), width, width));
                }

                if (bgType == 0) {
                    // Unlike setIconToImageView, the item's background is applied here with no
                    // fallback if the call throws.
                    socialIcon.setBackgroundResource(item.getBackgroundRes());
                } else {
                    socialIcon.setBackgroundResource(R.drawable.detail_action_item_bg_round);
                }
                break;
            }

            case 24:
                setIconToImageView(socialIcon, item, width, bgType, R.drawable.detail_action_item_bg_round);
                break;
            case 25:
                setIconToImageView(socialIcon, item, width, bgType, R.drawable.detail_action_item_bg_round);
                break;
            case 26:
                setIconToImageView(socialIcon, item, width, bgType, R.drawable.detail_action_item_bg_band);
                break;
            case 27:
                setIconToImageView(socialIcon, item, width, bgType, R.drawable.bg_fb_messenger_round);
                break;
            case 29:
                setIconToImageView(socialIcon, item, width, bgType, R.drawable.bg_fb_messenger_round);
                break;
            case 30:
            case 31:
                setIconToImageView(socialIcon, item, width, bgType, R.drawable.bg_whatsapp_round);
                break;
        }
    }

    /**
     * With bgType 0 it tries the item's own background and falls back to defaultBgRes if that call
     * throws; any other bgType uses defaultBgRes directly.
     */
    private static void setIconToImageView(ImageView socialIcon, ShareAction item, int width, int bgType, int defaultBgRes) {
        Drawable drawable = IconDrawableBuilder.build(socialIcon.getContext(), item.getIconRes(), width, width);
        socialIcon.setImageDrawable(drawable);
        if (bgType == 0) {
            try {
                socialIcon.setBackgroundResource(item.getBackgroundRes());
            } catch (Exception e) {
                socialIcon.setBackgroundResource(defaultBgRes);
            }
        } else {
            socialIcon.setBackgroundResource(defaultBgRes);
        }
    }
}
