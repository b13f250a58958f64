/*
 * Keeps its own completion threshold, clamped at 0, and uses it to decide when filtering starts.
 * With a threshold of 0, even empty text triggers suggestions.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class SSAutoCompleteTextView extends AutoCompleteTextView {

    private int threshold;

    public SSAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置输入最小字数才开始查找提示的临界值. 修正小于0的数值.
     * @param threshold 临界值.
     */
    @Override
    public void setThreshold(int threshold) {
        this.threshold = threshold;
        if (this.threshold < 0) {
            this.threshold = 0;
        }
    }

    @Override
    public int getThreshold() {
        return threshold;
    }

    @Override
    public boolean enoughToFilter() {
        // Example: setThreshold(-2) stores 0, and an empty field has length 0 ≥ 0, so this returns
        // true.
        return getText().length() >= threshold;
    }

}
