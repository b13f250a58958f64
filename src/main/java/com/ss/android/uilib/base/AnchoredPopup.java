/*
 * Shows a subclass-supplied view in a non-focusable, non-touchable PopupWindow, then lets the
 * subclass animate it and dismisses the popup when that animation ends. The popup's top-left
 * corner is computed from an anchor view and a gravity. The constructor builds the content through
 * createContentView, wraps it in a centering RelativeLayout and tries to turn on layout-in-screen
 * mode by reflection. show checks the anchor and positions the popup in showAt, and only when that
 * succeeds does it call playAnimation with dismissListener, whose onAnimationEnd closes the
 * window. Dismissal therefore depends on the subclass passing that listener to its animation.
 */
package com.ss.android.uilib.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class AnchoredPopup<T extends View> {
    private final T contentView;
    private final PopupWindow popupWindow;
    /**
     * True when enableLayoutInScreen succeeded; showAt then reads the anchor's screen position
     * instead of its in-window position, so the anchor and the popup share one coordinate space.
     */
    private final boolean layoutInScreen;

    public AnchoredPopup(final Context context) {
        // This call runs inside the superclass constructor, so a subclass implementation runs
        // before the subclass's own field initializers and must not rely on its instance fields.
        contentView = createContentView(context);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(contentView);

        // The final false makes the window non-focusable. The WRAP_CONTENT sizes stay negative
        // until setSize is called, and showAt treats a non-positive size as nothing to subtract.
        this.popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);
        this.popupWindow.setTouchable(false);
        // Zero turns off the window's enter and exit animation, so only playAnimation moves the
        // content.
        this.popupWindow.setAnimationStyle(0);
        layoutInScreen = enableLayoutInScreen(popupWindow);
    }

    protected abstract T createContentView(Context context);

    // 通过反射调用 setLayoutInScreenEnabled(true)，成功时返回 true
    private boolean enableLayoutInScreen(final PopupWindow popupWindow) {
        try {
            // The method is looked up by reflection, so a failed lookup, access or invocation is
            // logged and reported as false, which leaves in-window coordinates in use.
            final Method setLayoutInScreenEnabled = PopupWindow.class.getDeclaredMethod(
                    "setLayoutInScreenEnabled", boolean.class);
            setLayoutInScreenEnabled.invoke(popupWindow, true);
            return true;
        } catch (NoSuchMethodException e) {
            Log.e("", "", e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("", "", e);
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e("", "", e);
            e.printStackTrace();
        }
        return false;
    }

    public void setSize(final int w, final int h) {
        popupWindow.setWidth(w);
        popupWindow.setHeight(h);
    }

    public void show(final View anchor) {
        show(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * The animation starts only when showAt actually displayed the popup.
     */
    public void show(final View anchor, final int gravity, final int xoff, final int yoff) {
        if (showAt(anchor, gravity, xoff, yoff)) {
            playAnimation(contentView, dismissListener);
        }
    }

    protected abstract void playAnimation(T contentView, Animator.AnimatorListener listener);

    // 将 Popup 对齐在anchor上，以左上角坐标显示，即 Gravity.LEFT | Gravity.TOP
    private boolean showAt(final View anchor, final int gravityDesired, final int xoff, final int yoff) {
        // Any earlier showing is closed first, so each call repositions the popup instead of
        // stacking windows.
        this.popupWindow.dismiss();

        if (popupWindow.isShowing()) {
            return false;
        }
        
        if (anchor == null) {
            return false;
        }

        if (anchor.getVisibility() != View.VISIBLE) {
            return false;
        }

        final Rect anchorR = new Rect();
        final boolean visible = anchor.getGlobalVisibleRect(anchorR);
        // The whole anchor must be visible. A partly clipped or scrolled-off anchor has a visible
        // rect smaller than its measured size, and that cancels the show.
        if (!visible || anchorR.width() != anchor.getWidth() || anchorR.height() != anchor.getHeight()) {
            return false;
        }

        int anchorLocation[] = new int[2];
        if (layoutInScreen) {
            anchor.getLocationOnScreen(anchorLocation);
        } else {
            anchor.getLocationInWindow(anchorLocation);
        }

        // Only the horizontal part uses the gravity resolved for layout direction, which maps
        // START and END to LEFT or RIGHT; the vertical gravity is read from the raw value.
        final int absGravity = Gravity.getAbsoluteGravity(gravityDesired, ViewCompat.getLayoutDirection(contentView));
        int yDesired = 0;
        final int verticalGravity = gravityDesired & Gravity.VERTICAL_GRAVITY_MASK;
        // CENTER_VERTICAL aligns the popup's center with the anchor's center. An anchor at y 200
        // with height 40 and a popup height of 12 gives 200 + 20 - 6 = 214, and then yoff is
        // added.
        if (verticalGravity == Gravity.CENTER_VERTICAL) {
            yDesired = anchorLocation[1] + anchor.getHeight() / 2;
            if (popupWindow.getHeight() > 0) {
                yDesired -= (popupWindow.getHeight() / 2);
            }
            yDesired += yoff;
        } else if (verticalGravity == Gravity.BOTTOM) {
            // BOTTOM aligns the popup's bottom edge with the anchor's and subtracts yoff, so a
            // positive offset moves the popup up, toward the inside of the anchor.
            yDesired = anchorLocation[1] + anchor.getHeight();
            if (popupWindow.getHeight() > 0) {
                yDesired -= popupWindow.getHeight();
            }
            yDesired -= yoff;
        } else if (verticalGravity == Gravity.TOP) {
            yDesired = anchorLocation[1] + yoff;
        } else {
            yDesired = anchorLocation[1] + yoff;
        }

        int xDesired = 0;

        switch (absGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                xDesired = anchorLocation[0] + xoff;
                break;
            case Gravity.RIGHT:
                // RIGHT aligns the right edges and moves inward by xoff. An anchor at x 100 with
                // width 40, a popup width of 12 and xoff 0 give 128.
                xDesired = anchorLocation[0] + anchor.getWidth();
                if (popupWindow.getWidth() > 0) {
                    xDesired -= popupWindow.getWidth();
                }
                xDesired -= xoff;
                break;
            case Gravity.CENTER_HORIZONTAL:
                xDesired = anchorLocation[0] + anchor.getWidth() / 2;
                if (popupWindow.getWidth() > 0) {
                    xDesired -= (popupWindow.getWidth() / 2);
                }
                xDesired += xoff;
                break;
            default:
                xDesired = anchorLocation[0] + xoff;
                break;
        }
        try {
            // TOP | LEFT makes the computed values the popup's top-left corner. Any exception
            // thrown while showing is treated as a failed show.
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, xDesired, yDesired);
        } catch (Throwable ignored) {
            return false;
        }
        return true;
    }

    /**
     * Passed to playAnimation; it closes the popup when the subclass's animation finishes and
     * swallows any exception from dismiss.
     */
    private final Animator.AnimatorListener dismissListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(final Animator animation) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
