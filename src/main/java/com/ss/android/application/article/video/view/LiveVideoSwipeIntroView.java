/*
 * Shows a scroll-up image as the swipe guide for the second tab. It logs a show event on each
 * attach and a dismiss event on detach. The dismiss event carries whatever cause the owner last
 * passed to setDismissMethod.
 */
package com.ss.android.application.article.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import com.alvabex.buzzvideo.R;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.utils.kit.string.StringUtils;

public class LiveVideoSwipeIntroView extends SSImageView {

    int touchSlop = 0;
    private String dismissMethod;

    public LiveVideoSwipeIntroView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setImageResource(R.drawable.pic_scroll_up);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StatEventParams.VideoSwipeGestureGuideShowEvent event = new StatEventParams.VideoSwipeGestureGuideShowEvent();
        event.mTab = "second";
        EventReporter.reportEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With no method set, or an empty one, no dismiss event is sent. The owner must call
        // setDismissMethod before removing the view.
        if (!StringUtils.isEmpty(dismissMethod)) {
            StatEventParams.VideoSwipeGestureGuideDismissEvent event = new StatEventParams.VideoSwipeGestureGuideDismissEvent();
            event.mTab = "second";
            event.mDismissBy = dismissMethod;
            EventReporter.reportEvent(event);
        }
    }

    /**
     * Stores the dismiss label read on the next detach; later calls overwrite it.
     */
    public void setDismissMethod(String newMethod) {
        dismissMethod = newMethod;
    }
}
