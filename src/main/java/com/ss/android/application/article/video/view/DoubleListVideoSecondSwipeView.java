/*
 * Shows a hand image stacked above a line of white intro text, both centered horizontally. It logs
 * a swipe-guide show event for the second tab each time it is attached to a window. Both
 * constructors build the children, so the view is complete before it is added to a parent.
 */
package com.ss.android.application.article.video.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.util.ViewUtils;

/**
 * 双列流视频悬浮二级次滑引导view
 */
public class DoubleListVideoSecondSwipeView extends LinearLayout{
    public DoubleListVideoSecondSwipeView(Context context) {
        super(context);
        initView(context);
    }

    public DoubleListVideoSecondSwipeView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        initView(context);
    }

    private void initView(Context context){
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.pic_shortvideo_hand);
        addView(icon,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView text = new TextView(context);
        // setTextSize with no unit is in sp, so the text scales with the user's font-size setting.
        text.setTextSize(18);
        text.setTextColor(getResources().getColor(R.color.white));
        text.setText(R.string.live_video_intro_text);
        // The medium sans-serif family is requested only on API 21 and up; older devices fall back
        // to a bold default face.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            text.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            text.setTypeface(null, Typeface.BOLD);
        }

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) ViewUtils.dpToPx(context, 20.0f);
        addView(text,params);


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so detaching and re-adding the view reports another show.
        StatEventParams.VideoSwipeGestureGuideShowEvent event = new StatEventParams.VideoSwipeGestureGuideShowEvent();
        event.mTab = "second";
        EventReporter.reportEvent(event);
    }
}
