/*
 * Dialog with two buttons, ensure and keep, built from a layout resource, a window size and one
 * click listener per button. Builder collects these in a Params object, and build creates the
 * dialog with the lockscreen_dlg theme and applies them at once. For that reason everything must
 * be set on the Builder before build. Each button runs its listener, if any, and then dismisses
 * the dialog.
 */
package com.ss.android.lockscreen.mvp.setting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ss.android.lockscreen.R;
import com.ss.android.lockscreen.utils.ViewUtils;

/**
 * Here is an overview of this class.
 * <p>
 * If you want to show the dialog, you can just simply for instance:<br/>
 * final Dialog dialog = new CloseDialog.Builder()
 * .setContext(this)
 * .setLayout(layoutRes)<br/>
 * .setEnsureListener(ensureListener)<br/>
 * .setKeepListener(keepListener)<br/>
 * .setWidth(xx)<br/>
 * .setHeight(yy)<br/>
 * .build();<br/>
 * dialog.show();
 */
public class CloseDialog extends Dialog {

    private View.OnClickListener ensureListener;
    private View.OnClickListener keepListener;

    protected CloseDialog(Context context, int theme) {
        super(context, theme);
    }

    private void applyParams(Params params) {
        if (params == null) {
            return;
        }
        // Inflated without a parent, so the root's own layout size is ignored and the window size
        // is set explicitly below.
        final View view = LayoutInflater.from(getContext()).inflate(params.layoutRes, null);
        // Both ids must exist in the layout, because listeners are attached to these buttons below
        // without a null check.
        final Button ensureButton = (Button) ViewUtils.findView(view, R.id.user_close_ensure_close_bt);
        final Button keepButton = (Button) ViewUtils.findView(view, R.id.user_close_keep_use_bt);
        setContentView(view);

        // Set after setContentView. A width or height never given to the Builder stays 0 and is
        // applied as is. Any failure here is swallowed and leaves the window attributes unchanged.
        try {
            final WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.height = params.height;
            attributes.width = params.width;
            getWindow().setAttributes(attributes);
        } catch (Throwable e) {
        }

        this.ensureListener = params.ensureListener;
        this.keepListener = params.keepListener;

        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ensureListener != null) {
                    ensureListener.onClick(v);
                }
                // Dismisses after the listener runs, and also when no listener was given.
                dismiss();
            }
        });

        keepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keepListener != null) {
                    keepListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public static class Params {
        public int layoutRes;
        public int width;
        public int height;
        public Context context;
        public View.OnClickListener ensureListener;
        public View.OnClickListener keepListener;
    }

    public static class Builder {

        /**
         * One Params per Builder. The layout and listeners are applied inside build, so setter
         * calls made afterwards do not change a dialog already built.
         */
        Params params = new Params();

        public Builder setContext(Context context) {
            params.context = context;
            return this;
        }

        public Builder setLayout(int res) {
            params.layoutRes = res;
            return this;
        }

        public Builder setEnsureListener(View.OnClickListener listener) {
            params.ensureListener = listener;
            return this;
        }

        public Builder setKeepListener(View.OnClickListener listener) {
            params.keepListener = listener;
            return this;
        }

        public Builder setWidth(int width) {
            params.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            params.height = height;
            return this;
        }

        public CloseDialog build() {
            CloseDialog dialog = new CloseDialog(params.context, R.style.lockscreen_dlg);
            dialog.applyParams(params);
            return dialog;
        }

    }

}
