/*
 * Shows a confirm dialog whose title, content and button labels come from a Builder, and reports a
 * confirm tap to a DiscardListener. build() copies the Builder's strings into the public fields.
 * onCreateView inflates the layout, and onViewCreated then finds the views, sets their text and
 * wires the two buttons. Cancel only dismisses the dialog, while confirm calls the listener with
 * "discard" and leaves dismissal to the listener. onResume applies the window width each time the
 * dialog resumes.
 */
package com.ss.android.application.social.account.profile.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bv.android.sdk.social.account.R;

/**
 * Dialog for confirming cancellation.
 *
 */
public class DiscardConfirmDialog extends DialogFragment {

    private View rootView;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView titleView;
    private TextView contentView;

    /**
     * These are read once in bindViews, so changing them after the view is created does not update
     * the shown text. A null value leaves its TextView empty.
     */
    public String title;
    public String cancelText;
    public String confirmText;
    public String content;

    /**
     * This listener is optional; when none is set, the confirm button does nothing.
     */
    private DiscardListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in a field because bindViews, which runs after this returns, looks up
        // the child views through it.
        rootView = inflater.inflate(R.layout.account_modify_discard_dialog, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        bindViews();
    }

    public void setListener(DiscardListener listener) {
        this.listener = listener;
    }

    private void bindViews() {
        cancelButton = rootView.findViewById(R.id.confirm_modify_discard_cancel);
        confirmButton = rootView.findViewById(R.id.confirm_modify_discard);
        titleView = rootView.findViewById(R.id.confirm_dialog_title);
        contentView = rootView.findViewById(R.id.confirm_dialog_content);

        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);
        titleView.setText(title);
        contentView.setText(content);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without notifying the listener.
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after this call; the listener decides whether to dismiss
                // it.
                if (listener != null) {
                    listener.onOptionSelected("discard");
                }
            }
        });
    }

    public static class Builder {
        private String title;
        private String confirmText;
        private String cancelText;
        private String content;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Any setter that was not called leaves its field null, which bindViews shows as empty
         * text.
         */
        public DiscardConfirmDialog build() {
            DiscardConfirmDialog dialog = new DiscardConfirmDialog();
            dialog.content = content;
            dialog.title = title;
            dialog.cancelText = cancelText;
            dialog.confirmText = confirmText;

            return dialog;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the width is changed, and the height keeps the value the layout params already
        // held. Because this runs on every resume, the width is reapplied whenever the dialog
        // comes back to the foreground.
        int width = getResources().getDimensionPixelSize(R.dimen.account_modify_dialog_commen_width);

        Window w = getDialog().getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = width;
        w.setAttributes(lp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
