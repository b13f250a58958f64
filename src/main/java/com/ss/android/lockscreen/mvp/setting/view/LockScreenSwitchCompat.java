/*
 * Switch that lets a listener veto user toggles: a click's toggle asks the listener first and
 * keeps the new state only if the listener agrees. Direct setChecked calls skip the listener
 * entirely.
 */
package com.ss.android.lockscreen.mvp.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

public class LockScreenSwitchCompat extends SwitchCompat {
    private OnCheckStateChangeListener listener;

    public LockScreenSwitchCompat(Context context) {
        super(context);
    }

    public LockScreenSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockScreenSwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //由performClick调用,采用click事件
    @Override
    public void toggle() {
        setCheckedWithListener(!isChecked());
    }

    private void setCheckedWithListener(boolean checked) {

        if (checked == isChecked()) return;

        if (listener == null || listener.onCheckStateChange(LockScreenSwitchCompat.this, checked)) {
            setChecked(checked);
        } else {
            // A refused change sets the opposite of the request, which is the current state, so a
            // veto leaves the switch as it was. For example, tapping an on switch requests false,
            // and a false answer sets true again.
            setChecked(!checked);
        }
    }

    public void setOnCheckStateChangeListener(OnCheckStateChangeListener changeListener) {
        listener = changeListener;
    }

    public interface OnCheckStateChangeListener {
        boolean onCheckStateChange(CompoundButton buttonView, boolean isChecked);
    }
}
