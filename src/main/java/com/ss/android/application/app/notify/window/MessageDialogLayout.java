/*
 * A relative layout that can hand every key event to a hook listener instead of dispatching it the
 * normal way.
 */
package com.ss.android.application.app.notify.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * 自定义的对话框布局，用于拦截按键事件
 */

public class MessageDialogLayout extends RelativeLayout {
    private KeyEventHookListener keyEventHookListener;

    public MessageDialogLayout(Context context) {
        super(context);
    }

    public MessageDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyEventHookListener(KeyEventHookListener listener) {
        this.keyEventHookListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When a listener is set, its result is returned and super is never called, so child views
        // stop receiving key events. Setting the listener to null restores normal dispatch.
        if (keyEventHookListener != null) {
            return keyEventHookListener.onKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public interface KeyEventHookListener {
        boolean onKeyEvent(KeyEvent event);
    }
}
