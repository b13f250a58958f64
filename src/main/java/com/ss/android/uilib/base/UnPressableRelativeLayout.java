/*
 * A relative layout that ignores every request to change its pressed state.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 不响应按压状态的RelativeLayout.
 */
public class UnPressableRelativeLayout extends RelativeLayout {

    public UnPressableRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnPressableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Without super.setPressed, the pressed flag and drawable state stay unchanged and nothing is
     * passed on to the children.
     */
    @Override
    public void setPressed(boolean pressed) {
        // 忽略按压状态
    }
}
