/*
 * Bottom-anchored dialog for typing free-text report content, which it hands back through
 * ReportDialogListener. Publishing submits the trimmed text unless it is longer than maxLength and
 * a toast message is set; the back button and the back key instead save the untrimmed text as a
 * draft. Both paths hide the keyboard first and dismiss the dialog 200 ms later. A text watcher
 * keeps the publish button's enabled state, its color and an over-limit counter in step with the
 * text.
 */
package com.ss.android.application.article.report;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.ImeFrameLayout;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;

public class ReportInputDialog extends Dialog implements ImeFrameLayout.ImeEventListener {

    private View rootView;
    private ImeFrameLayout imeLayout;

    private EditText contentEdit;
    private TextView limitText;
    private boolean isImeShown = false;
    private boolean isUnlimited = true;
    private TextView titleText;
    private SSImageView backButton;
    private Context activityContext;
    private InputMethodManager inputMethodManager;
    private ReportDialogListener listener;

    private View publishButton;

    private String toastMessage;

    /**
     * Placed into the editor when setupViews runs during onCreate; set by showWithContent when the
     * views do not exist yet or the content is empty.
     */
    private String initialContent;

    /**
     * Soft limit: longer text shows a negative counter, and it blocks publishing only if
     * toastMessage is non-empty.
     */
    private int maxLength;

    public interface ReportDialogListener {
        void onSubmit(String content);

        void onSaveDraft(String content);
    }

    public ReportInputDialog(final Activity activityContext, ReportDialogListener l, final String toastMessage,
            final int maxLength) {
        super(activityContext, R.style.AppTheme_Dialog_Comment);
        listener = l;
        this.activityContext = activityContext;
        setOwnerActivity(activityContext);
        inputMethodManager = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.toastMessage = toastMessage;
        this.maxLength = maxLength;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Lets touches outside the dialog window pass to the windows behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Runs after requestWindowFeature because window features must be requested before content
        // is set.
        setupViews();
        // Asks for the keyboard whenever the window gains focus, so typing can start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        isImeShown = false;

    }

    private void setupViews() {
        if (activityContext == null) {
            return;
        }
        rootView = LayoutInflater.from(activityContext).inflate(R.layout.report_input_dialog, null);
        setContentView(rootView);
        View header = findViewById(R.id.ss_header_cover);
        contentEdit = (EditText) findViewById(R.id.ss_share_text);

        limitText = (TextView) findViewById(R.id.ss_limit_text);
        titleText = (TextView) findViewById(butterknife.R.id.title);
        backButton = (SSImageView) findViewById(R.id.back);
        publishButton = (TextView) findViewById(R.id.publish_btn);
        contentEdit.setHint(R.string.report_edit_hint_text);
        // initialContent is null unless showWithContent ran before the views existed;
        // setText(null) leaves the field empty.
        contentEdit.setText(initialContent);
        ViewUtils.setVisibilitySafely(header, View.GONE);
        imeLayout = (ImeFrameLayout) findViewById(R.id.ime_layout);
        imeLayout.setOnImeEventListener(this);

        // Sets the starting enabled state before any text change fires the watcher.
        updateSubmitState();
        publishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Over-limit text is blocked only when a toast message exists: with maxLength 200,
                // 230 characters show the toast and keep the dialog open, while with an empty
                // toastMessage the same text is submitted.
                if (contentEdit.getText().toString().length() > maxLength && !TextUtils.isEmpty(toastMessage)) {
                    ToastUtil.show(toastMessage, Toast.LENGTH_SHORT);
                } else {
                    inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                    // The dismissal waits 200 ms after the keyboard is hidden, but onSubmit runs
                    // right away, before the dialog closes.
                    contentEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 200);

                    if (listener != null) {
                        listener.onSubmit(contentEdit.getText().toString().trim());
                    }
                }
            }

        });
        if (!isUnlimited) {
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
            contentEdit.setFilters(new InputFilter[] {lengthFilter});
        }

        contentEdit.addTextChangedListener(new TextLengthWatcher());
        contentEdit.requestFocus();
        titleText.setText(R.string.dislike_dlg_label_report);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draft is read inside the delayed task, after dismiss, so it is the untrimmed
                // text as it stands 200 ms after the tap.
                if (isShowing()) {
                    inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                    contentEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            if (listener != null) {
                                listener.onSaveDraft(contentEdit.getText().toString());
                            }
                        }
                    }, 200);
                }
            }
        });
    }

    private void updateSubmitState() {
        // Text of only whitespace leaves the button disabled.
        final boolean enable = contentEdit.getText().toString().trim().length() > 0;
        publishButton.setEnabled(enable);
    }

    @Override
    public void onImeShown() {
        isImeShown = false;
    }

    @Override
    public void onImeHidden() {
        isImeShown = true;
    }

    /**
     * Replaces the default cancel on back with the same keyboard hide, delayed dismiss and draft
     * save as the back button; does nothing if the dialog is not showing.
     */
    @Override
    public void onBackPressed() {
        if (isShowing()) {
            inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            contentEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    if (listener != null) {
                        listener.onSaveDraft(contentEdit.getText().toString());
                    }
                }
            }, 200);
        }
    }

    /**
     * Non-empty content goes straight into an existing editor with the cursor at its end;
     * otherwise it is stored for setupViews, so empty content on an already created dialog leaves
     * the current text as it is.
     */
    public void showWithContent(String content) {
        if (!TextUtils.isEmpty(content) && contentEdit != null) {
            contentEdit.setText(content);
            contentEdit.setSelection(content.length());
        } else {
            initialContent = content;
        }
        isImeShown = false;
        show();
    }

    private class TextLengthWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            updateSubmitState();
            updateLimitText();

            // The color follows the untrimmed length, so text of only spaces gets c7 while the
            // button stays disabled.
            if (s.length() == 0) {
                ((TextView) publishButton).setTextColor(getContext().getResources()
                        .getColor(R.color.c4));
            } else {
                ((TextView) publishButton).setTextColor(getContext().getResources()
                        .getColor(R.color.c7));
            }
        }

        /**
         * Shows the counter only when over the limit, as a negative number: maxLength 200 and 215
         * characters show "-15".
         */
        private void updateLimitText() {
            int contentLeftLength = maxLength - contentEdit.getText().length();
            if (contentLeftLength < 0) {
                limitText.setVisibility(View.VISIBLE);
                limitText.setText(String.valueOf(contentLeftLength));
            } else {
                limitText.setVisibility(View.GONE);
            }
        }

    }
}
