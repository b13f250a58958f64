/*
 * Frame layout that guesses when the soft keyboard opens or closes from changes in its own height.
 * It also catches the back key before the keyboard does and reports these as events to one
 * listener. Listener calls are posted to a handler so they run after the current size-change or
 * key callback. The handler's message callback is empty, so it is only used for these posts.
 */
package com.ss.android.application.article.comment;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ss.android.framework.handler.MessageHandler;
import com.ss.android.utils.kit.Logger;

import java.util.Locale;

public class ImeFrameLayout extends FrameLayout implements MessageHandler.EventHandler {

    private ImeEventListener imeEventListener;

    private MessageHandler handler;

    public ImeFrameLayout(Context context) {
        super(context);
        handler = new MessageHandler(this);
    }

    public ImeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new MessageHandler(this);
    }

    public ImeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new MessageHandler(this);
    }

    public void setOnImeEventListener(ImeEventListener listener) {
        imeEventListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isInEditMode()) {
            return;
        }
        if (Logger.isEnabled()) {
            final String format = "h-oldh=%d,     (w=%d, h=%d, oldw=%d, oldh=%d)";
            String tip = String.format(Locale.getDefault(), format, h - oldh, w, h, oldw, oldh);
            Logger.log("ImeFrameLayout", tip);
        }
        // Example with a 1920px window: a drop from 1800 to 1000 is more than 100, so the keyboard
        // counts as shown. 1920-1000 is 920, so not hidden. Going back to 1800 leaves 120, under
        // 150, so hidden. oldh of 0, the first layout, never counts as hidden.
        if (imeEventListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A large height drop means the keyboard opened; near full window height means it closed
                    if (oldh - h > 100) {
                        imeEventListener.onKeyboardShown();
                    }
                    if (oldh != 0 && (getWindowHeight() - h < 150)) {
                        imeEventListener.onKeyboardHidden();
                    }
                }
            });
        }
    }

    @Override
    public void handleMsg(Message msg) {

    }

    private int getWindowHeight() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (isInEditMode()) {
            return false;
        }
        if (Logger.isEnabled()) {

            Logger.log("ImeFrameLayout", "dispatchKeyEventPreIme(" + event + ")");
        }
        // Runs before the keyboard sees the key, so returning true keeps back from just closing
        // the keyboard. This happens only when a listener is set and a dispatcher state exists.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null && imeEventListener != null) {
                // Only the first down is tracked and consumed. Repeated downs fall through to the
                // default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled() && state.isTracking(event)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the listener may be replaced or cleared before
                            // the posted task runs.
                            if (imeEventListener != null) {
                                imeEventListener.onBackPressed();
                            }
                        }
                    });
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public interface ImeEventListener {
        void onKeyboardShown();
        void onKeyboardHidden();
        void onBackPressed();
    }
}
