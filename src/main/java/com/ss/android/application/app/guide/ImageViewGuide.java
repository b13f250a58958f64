/*
 * Wraps an image view as a guide whose display is only its visibility: canShow makes it visible,
 * hide sets it gone, and isShown reads the visibility back. Its anchor rectangle is computed from
 * fixed sizes instead of the view's real bounds, so GuideManager's overlap test works on that
 * estimate.
 */
package com.ss.android.application.app.guide;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.bytedance.common.utility.Logger;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

public class ImageViewGuide extends BaseGuide {
    private SSImageView imageView;
    private int anchorY;

    public ImageViewGuide(Context context, SSImageView view) {
        super(context);
        imageView = view;
    }

    /**
     * Goes through GuideManager so that the shown list is updated and waiting guides can take the
     * freed spot.
     */
    public void dismissThroughManager() {
        if (imageView == null) {
            return;
        }
        GuideManager.getInstance().hideGuide(this);
    }

    @Override
    public boolean isShown() {
        return imageView != null && imageView.getVisibility() == View.VISIBLE;
    }

    @Override
    protected Rect getAnchorRect() {
        // Without a view or a context no bounds are returned, and only the position can then block
        // overlaps.
        if (imageView == null) {
            return null;
        }
        if (context == null) {
            return null;
        }
        int height = (int) ViewUtils.dpToPx(context, 86);
        int width = (int) ViewUtils.dpToPx(context, 144);
        // A 144 x 86 dp box, right-aligned 12 dp from the screen edge, with its bottom at anchorY;
        // at density 3 on a 1080 px screen with anchorY 1500 this gives left 612, top 1242, right
        // 1044, bottom 1500.
        Rect rect = new Rect(0, 0, width, height);
        int x = (int) (ViewUtils.getScreenWidth(context) - width - ViewUtils.dpToPx(context, 12));
        int y = anchorY - height;
        rect.offset(x, y);
        Logger.log("GuideTag", "guideRect = " + rect);
        return rect;
    }

    public View getView() {
        return imageView;
    }

    @Override
    protected boolean canShow() {
        if (imageView == null) {
            return false;
        }
        ViewUtils.setVisibilitySafely(imageView, View.VISIBLE);
        return true;
    }

    @Override
    protected void hide() {
        ViewUtils.setVisibilitySafely(imageView, View.GONE);
    }
}
