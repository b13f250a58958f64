/*
 * Screen for signing in with email and password. Text watchers on both fields enable the login
 * button only while the email is non-empty and valid after trimming and the password is non-empty;
 * they also clear shown errors as the user edits. A button click reports the attempt, checks the
 * network, switches the button to its busy look and calls doLogin, which goes through
 * EmailClientImpl. On success the callback reports statistics, saves the email and finishes the
 * screen; on failure it shows the mapped error through EmailLoginTask.showLoginError and restores
 * the button. The emailInvalid and passwordError flags record whether an error is on screen, so
 * edits clear it once.
 */
package com.ss.android.application.social.account.client.email.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import com.bv.android.sdk.social.account.R;
import com.google.android.material.textfield.TextInputLayout;
import com.ss.android.application.social.account.business.view.BaseAccountActivity;
import com.ss.android.application.social.account.client.email.EmailClientImpl;
import com.ss.android.application.social.account.delegate.statistics.AccountModels;
import com.ss.android.application.social.account.delegate.statistics.AccountStatisticsBusiness;
import com.ss.android.application.social.account.service.AccountConfigProvider;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.CircularProgressView;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class EmailLoginActivity extends BaseAccountActivity implements View.OnClickListener{

    private EditText emailInput;
    private TextInputLayout emailLayout;
    private EditText passwordInput;
    private TextInputLayout passwordLayout;
    private LinearLayout loginButton;
    private TextView loginButtonText;
    private CircularProgressView loginProgress;
    /**
     * Set when focus leaves a non-empty but invalid email; the email watcher clears it once the
     * trimmed text becomes valid.
     */
    private boolean emailInvalid;
    /**
     * True after a failed login with a non-empty message; clearPasswordError removes that error on
     * the next edit of either field.
     */
    private boolean passwordError;

    private Editable lastPassword;
    private InputMethodManager inputMethodManager;
    /**
     * The launching intent's ext_json extra, copied into both statistics reports; null when the
     * intent has no such extra.
     */
    private String extJson;

    @Override
    protected int getLayoutId() {
        return R.layout.login_with_email_activity;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        // Needed by hideKeyboard and showKeyboard, which the focus listeners, the saved-email path
        // and onDestroy call.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initViews() {
        super.initViews();

        titleText.setText(R.string.log_in);
        emailLayout = findViewById(R.id.input_email);
        emailLayout.setHint(getResources().getString(R.string.Email));
        loginButtonText = findViewById(R.id.login_button_text);
        loginProgress = findViewById(R.id.login_button_progress_bar);
        loginButton = findViewById(R.id.login_button);
        // Starts disabled; only updateLoginButton enables it, once both fields pass its check.
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(this);

        passwordLayout = findViewById(R.id.input_password);
        passwordLayout.setHint(getResources().getString(R.string.password));
        passwordInput = passwordLayout.getEditText();
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (lastPassword == null || !lastPassword.toString().equals(editable.toString())) {
                    lastPassword = editable;
                    clearPasswordError();
                }
                // Reads emailInput, which is assigned further down in initViews; nothing sets
                // password text before that, so it is never null here.
                updateLoginButton(emailInput.getText(), editable);
            }
        });

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Consumes the action without acting once the activity is no longer alive.
                if (!isAlive()) {
                    return true;
                }
                // Both the keyboard's Go action and IME_NULL (such as a hardware Enter) submit,
                // but only through performClick on an enabled button, so the click path and its
                // checks still run.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL) {
                    if (loginButton.isEnabled()) {
                        loginButton.performClick();
                    }
                }
                return true;
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                } else {
                    showKeyboard();
                }
            }
        });

        emailInput = emailLayout.getEditText();
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The error is removed only if focus loss set it earlier and the trimmed text is
                // now valid; an address that turns invalid while typing is not flagged until focus
                // leaves again.
                if (emailInvalid && StringUtils.isValidEmail(editable.toString().trim())) {
                    emailLayout.setError(null);
                    emailInvalid = false;
                }
                //if has error, clear error when text changed
                clearPasswordError();

                updateLoginButton(editable, passwordInput.getText());

                // An error set by onClick leaves emailInvalid false, so emptying the field is what
                // removes that error here.
                if(TextUtils.isEmpty(editable)) {
                    emailLayout.setError(null);
                }
            }
        });

        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // do nothing
                } else {
                    // lost focus
                    String email = emailInput.getText().toString();
                    // Empty text is never flagged, and the address is trimmed first, so
                    // surrounding spaces alone do not make it invalid.
                    if (!TextUtils.isEmpty(email) && !StringUtils.isValidEmail(email.trim())) {
                        emailLayout.setError(getResources().getString(R.string.email_invalid));
                        emailInvalid = true;
                    }
                    hideKeyboard();
                }
            }
        });

        // A null or empty saved email, as the do-nothing EmailApi returns, leaves the form blank
        // and the focus where it is.
        String savedEmail = EmailClientImpl.getInstance().getSavedEmail();
        if (!TextUtils.isEmpty(savedEmail)) {
            // set email and seek its position to end
            emailInput.setText(savedEmail);
            // Places the cursor after the last character of the prefilled address.
            emailInput.setSelection(savedEmail.length());
            // focus on edit text of password and show the keyboard
            passwordInput.requestFocus();
            // The 200 ms delay lets the focus request take effect before the soft keyboard is
            // asked for the password field.
            passwordInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            }, 200);
        }

        TextView resetBtn = findViewById(R.id.reset_email_password);
        resetBtn.setOnClickListener(this);

        extJson = getIntent().getStringExtra("ext_json");

        // Tags the inherited statistics bundle so the login and profile reports below carry the
        // email platform.
        statistics.putString("login_platform", "email");
    }

    /**
     * Does nothing unless a password error is currently shown, so repeated edits cost only a flag
     * check.
     */
    private void clearPasswordError() {
        if (passwordError) {
            passwordLayout.setError(null);
            passwordError = false;
        }
    }

    private void updateLoginButton(Editable email, Editable password) {
        // Because the email is trimmed before validation, trailing spaces after an otherwise valid
        // address do not disable the button, while an empty password always keeps it disabled.
        loginButton.setEnabled(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password) && StringUtils.isValidEmail(email.toString().trim()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Flags the address when both fields are filled but the trimmed email fails validation;
        // this does not stop the steps that follow.
        if (R.id.login_button == id) {
            //put error not pass check
            if (!TextUtils.isEmpty(emailInput.getText())
                    && !TextUtils.isEmpty(passwordInput.getText())
                    && !StringUtils.isValidEmail(emailInput.getText().toString().trim())) {
                emailLayout.setError(getResources().getString(R.string.email_invalid));
            }

            //click submit, tracking with event
            AccountModels.AuthLoginInfo authInfo = new AccountModels.AuthLoginInfo();
            authInfo.extJson = extJson;
            Map<String, Object> extras = new HashMap<>();
            extras.put("View", "Email Login Page");
            authInfo.extras = extras;
            authInfo.platform = "Email";
            // The attempt is reported before the network check, so taps made while offline are
            // counted too.
            AccountStatisticsBusiness.getInstance().reportLogin(authInfo, statistics, false);

            // Offline: the error is shown under the password and the button stays in its idle
            // look.
            if (! NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                passwordLayout.setError(getString(R.string.ss_error_no_connections));
                return;
            }
            // Busy look: selected button, logging-in text and spinner; onLoginFailed reverts all
            // three, and success finishes the activity instead.
            loginButton.setSelected(true);
            loginButtonText.setText(R.string.logging_in);
            loginProgress.setVisibility(View.VISIBLE);
            hideKeyboard();
            passwordLayout.setError(null);
            // The email is trimmed but the password is sent exactly as typed.
            doLogin(emailInput.getText().toString().trim(), passwordInput.getText().toString());
        } else if (R.id.reset_email_password == id) {
            String url;
            // A non-null variant config selects the alternate password-reset page; otherwise the
            // default one opens in a browser.
            if (AccountConfigProvider.getInstance().getVariantConfig() != null) {
                url = "https://alt.account.example/findPassword";
            } else {
                url = "https://www.account.example/findPassword";
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * The callbacks may arrive off the UI thread, so view changes and finish are posted with
     * runOnUiThread, while statistics and saveEmail run on the calling thread.
     */
    private void doLogin(String email, String pw) {
        EmailClientImpl.getInstance().login(this, email, pw, new EmailLoginTask.EmailLoginCallback() {
            @Override
            public void onLoginSuccess() {
                AccountModels.AuthPlatformInfo info = new AccountModels.AuthPlatformInfo();
                info.extJson = extJson;
                info.platform = "Email";
                AccountStatisticsBusiness.getInstance().reportPlatformBind(info, null);

                trackLoginResult(true);
                // Saved only after success, so the next visit prefills this address and moves
                // focus to the password.
                EmailClientImpl.getInstance().saveEmail(email);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onLoginFailed(final String message) {
                // Only a non-empty message sets the flag; an empty message from a failed request
                // sets none, and showLoginError then falls through to its default text.
                passwordError = !TextUtils.isEmpty(message);
                trackLoginResult(false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EmailLoginTask.showLoginError(passwordLayout,
                                EmailLoginActivity.this, message);
                        loginButton.setSelected(false);
                        loginButtonText.setText(R.string.log_in);
                        loginProgress.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void trackLoginResult(boolean success) {
        AccountModels.AccountProfileInfo accountInfo = new AccountModels.AccountProfileInfo();
        // Maps the boolean to the success or failed result string sent with the profile report.
        accountInfo.result = success ? "success" : "failed";
        accountInfo.platform = "email";

        AccountStatisticsBusiness.getInstance().reportProfileUpdate(accountInfo, statistics);
    }

    private void hideKeyboard(){
        inputMethodManager.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
    }

    private void showKeyboard() {
        inputMethodManager.showSoftInput(passwordInput, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Hides the soft keyboard as the screen is destroyed, using the login button's window
        // token.
        hideKeyboard();
    }
}
