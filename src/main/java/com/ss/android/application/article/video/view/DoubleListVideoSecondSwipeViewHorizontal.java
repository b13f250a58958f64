/*
 * Lays out the same hand image and intro text as the vertical second-swipe guide, but inside a
 * RelativeLayout. The hand is pinned to the right edge and the text is centered horizontally below
 * it. A swipe-guide show event for the second tab is logged on each attach.
 */
package com.ss.android.application.article.video.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.util.ViewUtils;

public class DoubleListVideoSecondSwipeViewHorizontal extends RelativeLayout {
    public DoubleListVideoSecondSwipeViewHorizontal(Context context) {
        super(context);
        initView(context);
    }

    public DoubleListVideoSecondSwipeViewHorizontal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // 66 dp of left and right padding keeps the right-aligned hand inset from the edge.
        setPadding((int)ViewUtils.dpToPx(getContext(),66), 0, (int)ViewUtils.dpToPx(getContext(),66), 0);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.pic_shortvideo_hand);
        // The text's BELOW rule needs this id to refer to the icon. Without it the rule cannot
        // resolve, and the text would sit at the top over the hand.
        icon.setId(R.id.live_video_second_guide_icon);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        addView(icon, params);

        TextView text = new TextView(context);
        text.setTextSize(18);
        text.setTextColor(getResources().getColor(R.color.white));
        text.setText(R.string.live_video_intro_text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            text.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            text.setTypeface(null, Typeface.BOLD);
        }

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) ViewUtils.dpToPx(context, 20.0f);
        params.addRule(RelativeLayout.BELOW, R.id.live_video_second_guide_icon);
        // CENTER_HORIZONTAL centers the text within the parent, not under the right-aligned icon.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        addView(text, params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Uses the same tab value as the vertical variant, so both report as the second-swipe
        // guide.
        StatEventParams.VideoSwipeGestureGuideShowEvent event = new StatEventParams.VideoSwipeGestureGuideShowEvent();
        event.mTab = "second";
        EventReporter.reportEvent(event);
    }
}
