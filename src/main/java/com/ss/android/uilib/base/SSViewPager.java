/*
 * A view pager whose touch interception can be forced on or off, and whose touch handling swallows
 * exceptions thrown by the pager.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SSViewPager extends ViewPager {

    private int interceptType = 0;

    public SSViewPager(Context context) {
        super(context);
    }

    public SSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With 1 the pager takes every gesture away from its children. With 2 the children always get
     * first claim, and the pager sees only events they leave unhandled.
     */
    public void setInterceptType(int interceptType) {
        this.interceptType = interceptType;
    }

    // 1: 总是拦截, 2: 从不拦截, 其他: 默认处理
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptType == 1) return true;
        if (interceptType == 2) return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
