/*
 * Tip banner made of an icon and a text, restyled in a single call to setTipStyle.
 */
package com.ss.android.application.article.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;

public class VideoTipLayout extends LinearLayout {
    private LinearLayout container;
    private SSImageView imageView;
    private SSTextView tipView;

    public VideoTipLayout(Context context) {
        super(context);
        initViews();
    }

    public VideoTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoTipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * With attachToRoot true, inflate returns this layout itself, so container is this view and
     * the background set in setTipStyle covers the whole tip.
     */
    private void initViews() {
        container = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.video_tip_layout, this, true);
        imageView = container.findViewById(R.id.image_view);
        tipView = container.findViewById(R.id.tip_view);
    }

    /**
     * All three arguments are resource ids: a background drawable, an image and a string.
     */
    public void setTipStyle(int bgDrawable, int imageId, int stringId) {
        imageView.setImageResource(imageId);
        container.setBackgroundResource(bgDrawable);
        tipView.setText(stringId);
    }
}
