package com.ss.android.uilib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A spinner, with an optional message under it, shown while the user waits for a request.
 */
public class LoadingDialog extends DialogFragment {

    static final String TAG = "LoadingDialog";
    private static final String ARG_MESSAGE = "message";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(requireContext()));
        String message = getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null;
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(requireContext());
            text.setText(message);
            content.addView(text);
        }
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    public static class Builder {
        /** A loading dialog showing message, or the spinner alone for null. */
        public static LoadingDialog newInstance(String message) {
            LoadingDialog dialog = new LoadingDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }
    }
}
