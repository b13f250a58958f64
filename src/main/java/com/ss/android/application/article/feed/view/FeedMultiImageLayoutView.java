/*
 * Horizontal row of three SSImageViews from feed_image_layout, sized once at construction from the
 * screen width. getImageViews returns the internal array itself, so callers work with the same
 * three slots.
 */
package com.ss.android.application.article.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

public class FeedMultiImageLayoutView extends LinearLayout {

    private View inflatedView;
    private SSImageView[] imageViews;

    public FeedMultiImageLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The array size of 3 matches the three ids looked up in initViews.
        imageViews = new SSImageView[3];
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        inflatedView = inflate(getContext(), R.layout.feed_image_layout, FeedMultiImageLayoutView.this);
        imageViews[0] = (SSImageView) inflatedView.findViewById(R.id.item_image_0);
        imageViews[1] = (SSImageView) inflatedView.findViewById(R.id.item_image_1);
        imageViews[2] = (SSImageView) inflatedView.findViewById(R.id.item_image_2);
        // three images share the screen width, each with a 268:192 aspect ratio
        int width = (ViewUtils.getScreenWidth(getContext()) - ((int) ViewUtils.dpToPx(getContext(), 2))) / 3;
        // Multiplying before dividing keeps precision. Example: a 1080px screen with 2dp = 6px
        // gives (1080 - 6) / 3 = 358 wide, and 358 * 192 / 268 = 256 high after integer
        // truncation.
        int height = width * 192 / 268;
        for (SSImageView image : imageViews) {
            // Relies on the inflated XML having given each image layout params. The screen size is
            // read only here, so a later change in width does not resize the images.
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.width = width;
            params.height = height;
            image.setLayoutParams(params);
        }
    }

    public SSImageView[] getImageViews() {
        return imageViews;
    }
}
