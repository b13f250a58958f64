/*
 * Lets a user ask for a password-reset email. The email field's watcher sets the submit button's
 * activated state to whether the trimmed address is valid, while onClick still checks the text
 * itself. A valid submit shows a spinner and runs the reset request on an RxJava IO scheduler. The
 * result comes back on the main thread as one string: null means success, and any other value is
 * an error message. handleResult then restores the button and either swaps the form for the
 * check-your-email reminder or shows the error. The "not received" link brings the form back so
 * the request can be sent again.
 */
package com.ss.android.application.social.email;

import android.content.Context;
import android.content.Intent;
import com.google.android.material.textfield.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.application.app.core.AppUrls;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.retrofit.ApiClient;
import com.ss.android.network.threadpool.ThreadPool;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.CircularProgressView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.UrlBuilder;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class EmailLoginForgotPasswordActivity extends AbsSlideBackActivity implements View.OnClickListener {
    private TextInputLayout emailLayout;
    private EditText emailEditText;
    private TextView introText;
    private TextView submitButtonText;
    private CircularProgressView submitProgressBar;
    private LinearLayout submitButton;
    private LinearLayout reminderLayout;
    /**
     * Set when submit rejects a malformed email; the watcher clears the error once the text
     * becomes valid and then resets the flag.
     */
    private boolean emailInvalid;
    private InputMethodManager inputMethodManager;


    @Override
    protected int getLayoutId() {
        return R.layout.forgot_email_password_activity;
    }

    @Override
    protected void initData() {
        super.initData();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initViews() {
        super.initViews();

        titleView.setText(com.ss.android.ad.R.string.forget_password_title);

        emailLayout = (TextInputLayout) findViewById(R.id.input_email);
        emailLayout.setHint(getResources().getString(com.ss.android.ad.R.string.Email));

        emailEditText = emailLayout.getEditText();
        emailEditText.requestFocus();

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (emailInvalid && StringUtils.isValidEmail(s.toString().trim())) {
                    // Clears the error by passing an empty string rather than null.
                    emailLayout.setError("");
                    emailInvalid = false;
                }
                updateSubmitButton(s);
                if (TextUtils.isEmpty(s)) {
                    emailLayout.setError("");
                }
            }
        });

        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });

        introText = (TextView) findViewById(R.id.forget_email_intro);
        submitButtonText = (TextView) findViewById(R.id.submit_button_text);
        submitButton = (LinearLayout) findViewById(R.id.submit_button);
        // Uses activated rather than enabled, so the button stays clickable and onClick does its
        // own validation.
        submitButton.setActivated(false);
        submitButton.setOnClickListener(this);

        submitProgressBar = (CircularProgressView) findViewById(R.id.submit_button_progress_bar);
        reminderLayout = (LinearLayout) findViewById(R.id.check_reminder);

        Intent intent = getIntent();
        if (intent != null) {
            String email = intent.getStringExtra("email");
            if (!TextUtils.isEmpty(email)) {
                // Prefills the address passed in by the login screen and places the cursor at its
                // end.
                emailEditText.setText(email);
                emailEditText.setSelection(email.length());
                updateSubmitButton(emailEditText.getText());
            }
        }

        TextView notReceived = (TextView) findViewById(R.id.email_not_received);
        notReceived.setOnClickListener(this);
    }

    private void updateSubmitButton(Editable s) {
        submitButton.setActivated(!TextUtils.isEmpty(s) && StringUtils.isValidEmail(s.toString().trim()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_button:
                // An empty field is ignored silently, with no error shown.
                if (TextUtils.isEmpty(emailEditText.getText())) {
                    return;
                }
                // A malformed address shows the error, sets emailInvalid so the watcher can clear
                // it later, and sends nothing.
                if (!TextUtils.isEmpty(emailEditText.getText()) &&
                        !StringUtils.isValidEmail(emailEditText.getText().toString().trim())) {
                    emailLayout.setError(getString(com.ss.android.ad.R.string.email_invalid));
                    emailInvalid = true;
                    return;
                }
                // Busy state; handleResult and the "not received" handler both revert it.
                submitButton.setSelected(true);
                ViewUtils.setVisibility(submitButtonText, View.GONE);
                ViewUtils.setVisibility(submitProgressBar, View.VISIBLE);
                hideKeyboard();
                emailLayout.setError("");
                sendResetEmail(emailEditText.getText().toString().trim());
                break;
            case R.id.email_not_received:
                // Restores the form with the email text kept, resets the button, and forces the
                // keyboard open on the email field so the user can resend.
                setFormVisible(true);
                submitButton.setSelected(false);
                ViewUtils.setVisibility(submitButtonText, View.VISIBLE);
                ViewUtils.setVisibility(submitProgressBar, View.GONE);
                emailEditText.requestFocus();
                inputMethodManager.showSoftInput(emailEditText, InputMethodManager.SHOW_FORCED);
                break;
        }
    }

    /**
     * Switches between two exclusive states: true shows the email field, button and intro and
     * hides the reminder; false does the opposite.
     */
    private void setFormVisible(boolean isFormVisible) {
        if (isFormVisible) {
            ViewUtils.setVisibility(emailLayout, View.VISIBLE);
            ViewUtils.setVisibility(submitButton, View.VISIBLE);
            ViewUtils.setVisibility(introText, View.VISIBLE);
            ViewUtils.setVisibility(reminderLayout, View.GONE);

        } else {
            ViewUtils.setVisibility(reminderLayout, View.VISIBLE);
            ViewUtils.setVisibility(emailLayout, View.GONE);
            ViewUtils.setVisibility(submitButton, View.GONE);
            ViewUtils.setVisibility(introText, View.GONE);
        }
    }

    private void sendResetEmail(final String email) {
        // Uses a raw OnSubscribe whose argument is cast to a Subscriber; the work runs on the IO
        // scheduler and the result is delivered on the main thread.
        Observable.create(new Observable.OnSubscribe() {

            @Override
            public void call(Object o) {
                sendResetRequest((Subscriber<? super String>) o);
            }

            // Builds a GET-style URL with the email parameter, executes it synchronously on the IO
            // thread, and emits one string describing the outcome.
            public void sendResetRequest(Subscriber<? super String> observer) {
                UrlBuilder params = new UrlBuilder();
                params.setBaseUrl(AppUrls.RESET_PASSWORD_URL);
                params.addParam("email", String.valueOf(email));
                try {
                    String result = ApiClient.getInstance().execute(params.build());

                    if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        observer.onNext(getString(com.ss.android.ad.R.string.ss_error_no_connections));
                    } else {
                        JSONObject json = new JSONObject(result);
                        // optString returns "" for a missing key, so a response without "message"
                        // is treated as a failure and its "error_message" is emitted.
                        if (json.optString("message").equals("success")) {
                            observer.onNext(null);
                        } else {
                            observer.onNext(json.optString("error_message"));
                        }
                        observer.onCompleted();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // After an exception, the message is empty while the network is up and the
                    // no-connection text while it is down; both paths go to showError.
                    observer.onNext(NetworkUtils.isNetworkAvailable(getApplicationContext())
                            ? "" : getString(com.ss.android.ad.R.string.ss_error_no_connections));
                    observer.onCompleted();
                }
            }
        }).subscribeOn(ThreadPool.ioScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    // Results are handled only here; onCompleted and onError do nothing.
                    @Override
                    public void onNext(String message) {
                        handleResult(message);
                    }

                    public void handleResult(String errMessage) {

                        submitButton.setSelected(false);

                        ViewUtils.setVisibility(submitButtonText, View.VISIBLE);
                        ViewUtils.setVisibility(submitProgressBar, View.GONE);
                        // Only null means success, which replaces the form with the reminder; any
                        // string, including "", is shown as an error under the email field.
                        if (errMessage == null) {
                            setFormVisible(false);
                        } else {
                            EmailErrorHelper.showError(emailLayout, EmailLoginForgotPasswordActivity.this, errMessage);
                        }
                    }
                });
    }

    private void hideKeyboard() {
        // Hides the keyboard using the window token of the submit button.
        inputMethodManager.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
    }
}
