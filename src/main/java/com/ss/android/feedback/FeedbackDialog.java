/*
 * Bottom-anchored input dialog for writing feedback, with a text field, a publish button and an
 * image picker; their actions go to the FeedbackController passed in. The publish button is
 * enabled only while the field holds text. Publishing sends the text and clears the field, and the
 * window lets touches outside reach the screen behind.
 */
package com.ss.android.feedback;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.ImeFrameLayout;
import com.ss.android.uilib.base.SSEditText;

public class FeedbackDialog extends Dialog implements ImeFrameLayout.ImeEventListener {

    public static final String TAG = "a";

    private View publishButton;
    private SSEditText commentEditText;
    private ImeFrameLayout imeLayout;
    private ImageView imagePickerButton;
    private FeedbackController callback;
    private View headerCover;
    private View.OnClickListener editClickListener;

    /**
     * 构造方法
     *
     * @param context            Activity上下文
     * @param feedbackController controller
     */
    public FeedbackDialog(final Context context,
                          final FeedbackController feedbackController,
                          final View.OnClickListener editClickListener
    ) {
        super(context);
        // editClickListener may be null; then the text field keeps its default click handling.
        this.callback = feedbackController;
        this.editClickListener = editClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initViews, because requesting a window feature after setContentView
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Lets touches outside the dialog go to the window behind, where the hosting screen can
        // react to them.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // 初始化视图
        initViews();
        // Keeps the keyboard shown while the dialog window has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Full width and as tall as its content, pinned to the bottom with nothing dimmed behind,
        // so it sits like an input bar over the screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 视图初始化逻辑
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        setContentView(R.layout.feedback_comment_dialog);
        headerCover = findViewById(R.id.ss_header_cover);
        commentEditText = ((SSEditText) findViewById(R.id.ss_share_text));
        publishButton = findViewById(R.id.publish_btn);
        // Removes any drawables the layout placed around the text.
        commentEditText.setCompoundDrawables(null, null, null, null);

        imagePickerButton = (ImageView) findViewById(R.id.feedback_comment_image_picker);
        imagePickerButton.setVisibility(View.VISIBLE);
        // The listener returns false, so the touch still reaches the picker's own handling.
        imagePickerButton.setOnTouchListener(this::onImagePickerTouch);
        headerCover.setOnTouchListener(FeedbackDialog::onHeaderTouch);

        imeLayout = (ImeFrameLayout) findViewById(R.id.ime_layout);
        imeLayout.setOnImeEventListener(this);
        publishButton.setOnClickListener(this::onPublishClick);

        // Starts disabled because the field is empty; the watcher below keeps the button in step
        // with the text.
        publishButton.setEnabled(false);
        publishButton.setClickable(false);
        commentEditText.addTextChangedListener(
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Example: deleting the last character leaves length 0, which disables the
                    // button and sets C3_test. Typing one character re-enables it with C7_test.
                    // The cast expects publish_btn to be a TextView.
                    if (editable.length() == 0) {
                        publishButton.setClickable(false);
                        publishButton.setEnabled(false);
                        ((TextView) publishButton).setTextColor(getContext().getResources().getColor(R.color.C3_test));
                    } else {
                        publishButton.setClickable(true);
                        publishButton.setEnabled(true);
                        ((TextView) publishButton).setTextColor(getContext().getResources().getColor(R.color.C7_test));
                    }
                }
            }
        );
        if(editClickListener != null) {
            commentEditText.setOnClickListener(editClickListener);
        }
    }

    /**
     * Runs for every touch event the picker receives, not only a finished tap, and asks the
     * controller to pick an image each time.
     */
    private boolean onImagePickerTouch(View v, MotionEvent event) {
        callback.pickImage();
        return false;
    }

    /**
     * Clearing the field after handing off the text fires the watcher, which disables the button
     * again.
     */
    private void onPublishClick(View v) {
        final Editable text = commentEditText.getText();
        if (null != text) {
            callback.publishFeedback(text.toString());
            commentEditText.setText("");
        }
    }

    /**
     * Despite its name, this only simulates a click on the text field and does not publish. It
     * runs editClickListener when one was set.
     */
    public void triggerPublish() {
        commentEditText.performClick();
    }

    @Override
    public void onImeShown() {

    }

    @Override
    public void onImeHidden() {

    }

    @Override
    public void onBackPressed() {
        // Back dismisses the dialog rather than cancelling it, and does nothing when the dialog is
        // hidden.
        if (isShowing()) {
            dismiss();
        }
    }

    // Consumes touches on the header so they do not reach views beneath it
    private static boolean onHeaderTouch(View v, MotionEvent event) {
        return true;
    }

}
