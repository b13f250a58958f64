/*
 * FrameLayout that infers from its own height changes when the soft keyboard appears or goes away,
 * and turns a Back press seen before the IME into a listener call. Both results reach the
 * ImeEventListener through runnables posted on eventPoster, never straight from the size or key
 * callback. Nothing is reported while no listener is set or in the layout editor.
 */
package com.ss.android.uilib;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.common.utility.Logger;
import com.ss.android.framework.handler.MessageHandler2;

import java.util.Locale;

public class ImeFrameLayout extends FrameLayout implements MessageHandler2.MessageCallback {

  private ImeEventListener imeListener;
  private MessageHandler2 eventPoster = new MessageHandler2(this);

  public ImeFrameLayout(Context context) {
    super(context);
  }

  public ImeFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ImeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setOnImeEventListener(ImeEventListener listener) {
    imeListener = listener;
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (isInEditMode()) {
      return;
    }

    if (Logger.isDebug()) {
      Logger.debug("ImeFrameLayout", String.format(Locale.getDefault(), "h-oldh=%d,     (w=%d, h=%d, oldw=%d, oldh=%d)", h - oldh, w, h, oldw, oldh));
    }
    if (imeListener == null) {
      return;
    }


    Runnable detectImeDir = new Runnable() {
      @Override
      public void run() {
        // A drop of more than 100 px counts as keyboard shown, e.g. oldh 1800 to h 1100 is 700. On
        // the first layout oldh is 0, so this check can't fire and the return below skips the
        // hidden check.
        if (oldh - h > 100) {
          imeListener.onImeShown();
        }

        if (oldh == 0) {
          return;
        }


        int winHeight = getWindowHeight();
        // A height within 150 px of the display height counts as hidden, e.g. display 1920 and h
        // 1850 leaves 70.
        if (winHeight - h < 150) {
          imeListener.onImeHidden();
        }
      }
    };
    eventPoster.post(detectImeDir);
  }

  private int getWindowHeight() {
    WindowManager wm = (WindowManager) getContext()
        .getSystemService(Context.WINDOW_SERVICE);
    return wm.getDefaultDisplay().getHeight();
  }


  @Override
  public boolean dispatchKeyEventPreIme(final KeyEvent event) {
    if (isInEditMode()) {
      return false;
    }
    if (Logger.isDebug()) {
      Logger.debug("ImeFrameLayout", "dispatchKeyEventPreIme(" + event + ")");
    }
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      KeyEvent.DispatcherState state = getKeyDispatcherState();
      if (state != null && imeListener != null) {
        // The first Back DOWN starts tracking and is consumed; the matching UP, if not canceled,
        // posts onBackPressed. Repeats and untracked events fall through to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
            event.getRepeatCount() == 0) {
          state.startTracking(event, this);
          return true;
        } else if (event.getAction() == KeyEvent.ACTION_UP
            && !event.isCanceled() && state.isTracking(event)) {
          eventPoster.post(new Runnable() {
            @Override
            public void run() {
              // Re-checked because the listener may be cleared before the posted runnable runs.
              if (imeListener != null) {
                imeListener.onBackPressed();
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
    void onImeShown();

    void onImeHidden();

    void onBackPressed();
  }

  @Override
  public void handleMessage(Message msg) {

  }
}
