/*
 * Runs the email and password sign-in screen. Watchers on both fields keep the login button
 * enabled only while both fields are non-empty and the trimmed email passes
 * StringUtils.isValidEmail. Focus changes flag a malformed email and show or hide the keyboard. A
 * click reports a click event, checks the network, puts the button into a busy state and calls
 * SocialAccountManager.login. The LoginCallback then either saves the email and finishes, or shows
 * the error and restores the button. The emailInvalid and passwordError flags record which error
 * text is showing, so the watchers can clear it once the input changes.
 */
package com.ss.android.application.social.email;

import android.content.Context;
import android.content.Intent;
import com.google.android.material.textfield.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.statistic.events.LoginClickEvent;
import com.ss.android.application.app.statistic.events.LoginSuccessEvent;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.event.EventLogs;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.params.CommonParams;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.CircularProgressView;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class EmailLoginActivity extends AbsSlideBackActivity implements View.OnClickListener {
    private SocialAccountManager accountManager;

    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;

    private EditText emailEditText;
    private EditText passwordEditText;

    private TextView loginButtonText;
    private CircularProgressView loginProgressBar;
    private LinearLayout loginButton;
    /**
     * The Editable last seen by the password watcher; it is compared by string content, not
     * identity, to decide whether the password error should be cleared.
     */
    private Editable lastPasswordText;
    /**
     * True while passwordLayout shows a login failure message; set in onFailure and reset only
     * through clearPasswordError.
     */
    private boolean passwordError;
    /**
     * Set when focus leaves a non-empty, malformed email; while true, the email watcher removes
     * the error as soon as the text becomes valid.
     */
    private boolean emailInvalid;
    private InputMethodManager inputMethodManager;
    /**
     * Optional JSON taken from the launching intent; when non-empty it is merged into both the
     * click and the success events.
     */
    private String extraJson;

    @Override
    protected int getLayoutId() {
        return R.layout.login_with_email_activity;
    }

    @Override
    protected void initData() {
        super.initData();

        accountManager = SocialAccountManager.getInstance();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initViews() {
        super.initViews();

        titleView.setText(com.ss.android.ad.R.string.log_in);

        emailLayout = (TextInputLayout) findViewById(R.id.input_email);
        emailLayout.setHint(getResources().getString(com.ss.android.ad.R.string.Email));
        loginButtonText = (TextView) findViewById(R.id.login_button_text);
        loginProgressBar = (CircularProgressView) findViewById(R.id.login_button_progress_bar);
        loginButton = (LinearLayout) findViewById(R.id.login_button);
        // Starts disabled, and a prefilled email does not enable it, because updateLoginButton
        // also needs a non-empty password.
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(this);
        passwordLayout = (TextInputLayout) findViewById(R.id.input_password);
        passwordLayout.setHint(getResources().getString(com.ss.android.ad.R.string.password));

        passwordEditText = passwordLayout.getEditText();
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // On the first edit lastPasswordText is still null, so any earlier password error
                // is cleared.
                if (lastPasswordText == null || !lastPasswordText.toString().equals(s.toString())) {
                    lastPasswordText = s;
                    clearPasswordError();
                }
                // Reads the email from the other field so that the button state always reflects
                // both inputs.
                updateLoginButton(emailEditText.getText(), s);
            }
        });
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId,
                                          KeyEvent event) {
                // Returns true even when the view is no longer valid, so the action counts as
                // consumed and nothing else handles it.
                if (!isViewValid()) {
                    return true;
                }
                // 软键盘 "前往" 或 回车
                if ((EditorInfo.IME_NULL == actionId || actionId == 2)
                        && loginButton.isEnabled()) {
                    loginButton.performClick();
                }

                return true;
            }
        });
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                } else {
                    showKeyboard();
                }
            }
        });

        emailEditText = emailLayout.getEditText();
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
                    emailLayout.setError(null);
                    emailInvalid = false;
                }

                // Any email edit clears a previous login failure message, since that message
                // belonged to the old address.
                clearPasswordError();
                updateLoginButton(s, passwordEditText.getText());
                // Emptying the field removes the error text but leaves emailInvalid as it was; a
                // later valid address just clears the error again.
                if (TextUtils.isEmpty(s)) {
                    emailLayout.setError(null);
                }
            }
        });
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String email = emailEditText.getText().toString();
                    // An empty email is not flagged; the address is trimmed first, so leading or
                    // trailing spaces alone do not make it invalid.
                    if (!TextUtils.isEmpty(email) && !StringUtils.isValidEmail(email.trim())) {
                        emailLayout.setError(getResources().getString(com.ss.android.ad.R.string.email_invalid));
                        emailInvalid = true;
                    }
                    hideKeyboard();
                }
            }
        });

        // Needs accountManager, which is set in initData, to be present before this runs.
        String lastEmail = accountManager.getLastLoginEmail();
        if (!TextUtils.isEmpty(lastEmail)) {
            emailEditText.setText(lastEmail);
            emailEditText.setSelection(lastEmail.length());
            passwordEditText.requestFocus();
            // Shows the keyboard 200 ms later instead of right after requesting focus on the
            // password field.
            passwordEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            }, 200);
        }

        TextView resetPassword = (TextView) findViewById(R.id.reset_email_password);
        resetPassword.setOnClickListener(this);

        extraJson = getIntent().getStringExtra("ext_json");
    }

    private void clearPasswordError() {
        if (passwordError) {
            passwordLayout.setError(null);
            passwordError = false;
        }
    }

    private void updateLoginButton(Editable emailTxt, Editable passwordTxt) {
        loginButton.setEnabled(!TextUtils.isEmpty(emailTxt) && !TextUtils.isEmpty(passwordTxt) && StringUtils.isValidEmail(emailTxt.toString().trim()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                // Shows the invalid-email text when both fields are filled but the email fails
                // validation; in either case, execution goes on to report the click.
                if (!TextUtils.isEmpty(emailEditText.getText()) &&
                        !TextUtils.isEmpty(passwordEditText.getText()) &&
                        !StringUtils.isValidEmail(emailEditText.getText().toString().trim())) {
                    emailLayout.setError(getResources().getString(com.ss.android.ad.R.string.email_invalid));
                }

                // The click event is reported before the network check, so a tap made while
                // offline is still counted.
                LoginClickEvent loginClickEvent = new LoginClickEvent();
                if (!StringUtils.isEmpty(extraJson)) {
                    loginClickEvent.combineJsonObject(extraJson);
                }
                Map<String, String> extraMap = new HashMap<>();
                extraMap.put("View", "Email Login Page");
                loginClickEvent.combineMap(extraMap);
                loginClickEvent.mLoginType = "Email";
                EventReporter.report(this, loginClickEvent);

                // Offline: the message appears under the password field, the button stays in its
                // normal state, and no login is attempted.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    passwordLayout.setError(getString(com.ss.android.ad.R.string.ss_error_no_connections));
                    break;
                }

                // Enters the busy state (selected, "logging in" text, spinner); onFailure reverts
                // all three, while success finishes the activity instead.
                loginButton.setSelected(true);
                loginButtonText.setText(com.ss.android.ad.R.string.logging_in);
                loginProgressBar.setVisibility(View.VISIBLE);
                hideKeyboard();

                // Clears any error left by an earlier attempt before starting a new one.
                passwordLayout.setError(null);
                // Only the email is trimmed; the password is sent exactly as typed.
                login(emailEditText.getText().toString().trim(), passwordEditText.getText().toString());

                break;
            case R.id.reset_email_password:
                Intent intent = new Intent(this, EmailLoginForgotPasswordActivity.class);
                // Passes the untrimmed field text, which the forgot-password screen uses to
                // prefill its own email field.
                intent.putExtra("email", emailEditText.getText().toString());
                startActivity(intent);
                break;
        }
    }

    private void login(final String email, final String password) {
        // All UI work in both callbacks goes through runOnUiThread, so the callbacks need not
        // arrive on the main thread.
        accountManager.login(this, email, password, new LoginCallback() {
            @Override
            public void onSuccess() {
                LoginSuccessEvent loginSuccessEvent = new LoginSuccessEvent();
                if (!StringUtils.isEmpty(extraJson)) {
                    loginSuccessEvent.combineJsonObject(extraJson);
                }
                loginSuccessEvent.mLoginType = "Email";
                EventReporter.report(EmailLoginActivity.this, loginSuccessEvent);
                reportLoginResult(true);

                // Stores the trimmed address that was actually used for this successful login.
                accountManager.saveEmail(email);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(final String errorMessage) {
                // A null or empty message leaves passwordError false, so later edits have nothing
                // to clear.
                passwordError = !TextUtils.isEmpty(errorMessage);
                reportLoginResult(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EmailErrorHelper.showError(passwordLayout, EmailLoginActivity.this, errorMessage);
                        loginButton.setSelected(false);
                        loginButtonText.setText(com.ss.android.ad.R.string.log_in);
                        loginProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * The result field is set to "success" or "failed" according to isSuccess.
     */
    private void reportLoginResult(boolean isSuccess) {
        EventLogs.LoginResultEvent loginResultEvent = new EventLogs.LoginResultEvent(eventParamHelper);
        loginResultEvent.mLoginResult = isSuccess ? "success" : "failed";
        loginResultEvent.mLoginType = "email";
        // Merges the common parameters built from the inherited eventParamHelper into the result
        // event.
        loginResultEvent.combineMapV3(CommonParams.build(eventParamHelper, null));
        EventReporter.report(this, loginResultEvent);
    }

    private void hideKeyboard() {
        // Any view attached to this window supplies the same window token; the login button is
        // used for it.
        inputMethodManager.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
    }

    private void showKeyboard() {
        inputMethodManager.showSoftInput(passwordEditText, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the soft keyboard when the activity is torn down.
        hideKeyboard();
    }

    /**
     * Result of SocialAccountManager.login; onFailure takes a message that may be empty.
     */
    public interface LoginCallback {
        void onSuccess();

        void onFailure(String errorMessage);
    }
}
