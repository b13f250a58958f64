/*
 * Dialog base for the notification popup, with one subclass per popup style, chosen by create. It
 * holds the owner context weakly. Once shown, it sizes its window from the width and height
 * computed by the subclass's applyDimensions. When cancelled, it notifies a dismiss listener at
 * most once, and an owner context that implements that listener is registered automatically.
 */
package com.ss.android.application.app.notify.window;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.util.ViewUtils;

import java.lang.ref.WeakReference;

public abstract class NotifyPopupDialog extends androidx.appcompat.app.AppCompatDialog {

    protected int width;
    protected int height;

    private WeakReference<Context> contextRef;
    private DismissListener        dismissListener;

    protected NotifyPopupDialog(Context context, int resTheme) {
        super(context, resTheme);

        // The owner activity becomes the listener here, so cancelling the dialog calls back into
        // it without a separate setter call.
        if (context instanceof DismissListener) {
            setDismissListener((DismissListener) context);
        }

        contextRef = new WeakReference<>(context);
    }

    public static NotifyPopupDialog create(Context context, int style) {
        NotifyPopupDialog dialog;
        // style 2 is the compact layout
        if (style != 2) {
            dialog = new NotifyPopupDialogV1(context, R.style.notify_popup_dialog);
        } else {
            dialog = new NotifyPopupDialogV2(context, R.style.notify_popup_dialog);
        }
        return dialog;
    }

    /**
     * Only cancel notifies the listener; a direct dismiss does not pass through this override. The
     * field is cleared after the call, so a second cancel does not notify again.
     */
    @Override
    public void cancel() {
        super.cancel();
        if (dismissListener != null) {
            dismissListener.onDismiss();
            dismissListener = null;
        }
    }

    protected Context getOwnerContext() {
        return contextRef == null ? null : contextRef.get();
    }

    public void setDismissListener(DismissListener dismissListener) {
        // Null is ignored here, so clearDismissListener is the only way to remove a listener.
        if (dismissListener != null) {
            this.dismissListener = dismissListener;
        }
    }

    public void clearDismissListener() {
        this.dismissListener = null;
    }

    /**
     * Sizing is skipped if the weakly held context has been garbage collected or if the dialog has
     * no window.
     */
    private void applyLayoutParams(Context parent) {
        if (parent == null)
            return;

        final Window window = getWindow();
        if (window == null)
            return;

        applyDimensions(parent);

        WindowManager.LayoutParams windowLp = new WindowManager.LayoutParams();
        windowLp.copyFrom(window.getAttributes());
        windowLp.width = width;
        windowLp.height = height;
        window.setAttributes(windowLp);
    }

    @Override
    public void show() {
        // Sizing runs after super.show, every time the dialog is shown.
        super.show();
        applyLayoutParams(getOwnerContext());
    }

    protected abstract void applyDimensions(Context context);

    interface DismissListener {
        void onDismiss();
    }

    private static class NotifyPopupDialogV1 extends NotifyPopupDialog {
        protected NotifyPopupDialogV1(Context context, int resTheme) {
            super(context, resTheme);
        }

        @Override
        protected void applyDimensions(Context context) {
            final int outW = context.getResources().getDimensionPixelSize(R.dimen.notify_popup_window_v1_width);
            final int outH = context.getResources().getDimensionPixelSize(R.dimen.notify_popup_window_v1_height);
            this.height = outH;
            this.width = outW;
        }
    }

    private static class NotifyPopupDialogV2 extends NotifyPopupDialog {
        protected NotifyPopupDialogV2(Context context, int resTheme) {
            super(context, resTheme);
        }

        @Override
        protected void applyDimensions(Context context) {
            // Width is the base dimension scaled by the screen width ratio, and height is 1.1
            // times the width. For example, 300 px at a ratio of 1.2 gives 360 by 396 px; each
            // cast to int drops the fraction.
            float multiplier = ViewUtils.getScreenWidthRatio(context);
            int defaultWidth = context.getResources().getDimensionPixelSize(R.dimen.notify_popup_window_v2_width);
            int outW = (int) (defaultWidth * multiplier);
            final int outH = (int) (outW * 1.1);
            this.height = outH;
            this.width = outW;
        }
    }
}
