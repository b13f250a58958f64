/*
 * A frame that takes focus, including in touch mode, so that it receives key events. It turns the
 * back key into a call to an optional listener and passes every other key to the normal frame
 * handling.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class FullscreenVideoFrame extends FrameLayout {
    public interface BackPressListener {
        void onBack();
    }

    private BackPressListener listener;

    public FullscreenVideoFrame(Context context) {
        super(context);
        setupFocus();
    }

    public FullscreenVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFocus();
    }

    public FullscreenVideoFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupFocus();
    }

    private void setupFocus() {
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setListener(BackPressListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down even with no listener set, and onKeyUp consumes it too, so
        // neither half of the back press reaches the superclass handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.onBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
