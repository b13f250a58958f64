/*
 * A FrameLayout that lets an outside listener take over key dispatch. When a KeyEventHookListener
 * is set, every key event goes to it and its return value becomes the result, skipping normal
 * child dispatch. With no listener, or after setting null, it dispatches like a plain FrameLayout.
 */
package com.ss.android.application.app.notify.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {

    public interface KeyEventHookListener {
        boolean handleKeyEvent(KeyEvent event);
    }

    private KeyEventHookListener keyEventHookListener;

    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyEventHookListener(KeyEventHookListener listener) {
        this.keyEventHookListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return keyEventHookListener != null ? keyEventHookListener.handleKeyEvent(event) : super.dispatchKeyEvent(event);
    }
}
