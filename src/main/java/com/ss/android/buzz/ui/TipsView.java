package com.ss.android.buzz.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A line of hint text in a list cell (the follow-request cell of the notification inbox).
 */
public class TipsView extends AppCompatTextView {
    /**
     * The three standard view constructors, so the view can be built in code or inflated from XML
     * with a style.
     */
    public TipsView(Context context) {
        super(context);
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
