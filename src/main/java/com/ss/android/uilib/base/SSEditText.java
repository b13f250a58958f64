/*
 * An edit text whose performClick reports the click as handled without running the inherited click
 * handling.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class SSEditText extends AppCompatEditText {

    public SSEditText(Context context) {
        super(context);
    }

    public SSEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 该函数仅仅代表View点击事件返回值, 不执行默认的点击处理.
     */
    @Override
    public boolean performClick() {
        // Because super.performClick is skipped, a listener set with setOnClickListener is never
        // invoked through this path.
        return true;
    }
}
