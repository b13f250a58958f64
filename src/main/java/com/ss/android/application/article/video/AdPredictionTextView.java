/*
 * A white-on-translucent-black label showing the ad prediction string at 12sp, padded 12dp
 * horizontally and 8dp vertically.
 */
package com.ss.android.application.article.video;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;

public class AdPredictionTextView extends SSTextView {
    public AdPredictionTextView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setTextColor(Color.parseColor("#FFFFFF"));
        setBackgroundColor(Color.parseColor("#7F000000"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setText(getResources().getString(R.string.ad_prediction));
        // The dp values are converted to pixels for the current display density and truncated to
        // int, because setPadding takes whole pixels.
        int intrinsicPadding = (int) ViewUtils.dpToPx(getContext(), 12);
        int intrinsicPaddingY = (int) ViewUtils.dpToPx(getContext(), 8);
        setPadding(intrinsicPadding, intrinsicPaddingY, intrinsicPadding, intrinsicPaddingY);
    }
}
