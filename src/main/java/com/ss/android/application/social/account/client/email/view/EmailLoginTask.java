/*
 * Background request that signs in with email and password. run builds a JSON body with the email
 * and the encoded password, posts it through SsoHandlerBusiness to the configured email login URL
 * and parses the reply. A top-level message of success calls onLoginSuccess, any other reply calls
 * onLoginFailed with its error_message, and a request or reply that fails before parsing calls
 * onLoginFailed with an empty string. The optional AuthProgressListener then gets the parsed user,
 * or an error type from NetworkServiceHelper if something is thrown past the inner handler.
 * showLoginError turns the server's error code into text on a TextInputLayout.
 */
package com.ss.android.application.social.account.client.email.view;

import android.content.Context;

import com.bv.android.sdk.social.account.R;
import com.google.android.material.textfield.TextInputLayout;
import com.ss.android.application.social.account.business.api.UserInfo;
import com.ss.android.application.social.account.business.api.UserInfoThread;
import com.ss.android.application.social.account.business.callback.AuthProgressListener;
import com.ss.android.application.social.account.delegate.sso.SsoHandlerBusiness;
import com.ss.android.application.social.account.delegate.sso.SsoUrlConfig;
import com.ss.android.coremodel.PlatformItem;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.string.StringHelper;

import org.json.JSONObject;

public class EmailLoginTask extends AbsApiThread {

    private Context context;
    private String email;
    private String password;

    private EmailLoginCallback callback;
    private AuthProgressListener listener;

    public interface EmailLoginCallback {
        void onLoginSuccess();

        void onLoginFailed(String message);
    }

    public EmailLoginTask(Context context, String email, String password, EmailLoginCallback callback, AuthProgressListener listener) {
        // Keeps only the application context, so this field holds no reference to the calling
        // activity.
        this.context = context.getApplicationContext();
        this.email = email;
        this.password = password;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Offline: returns before any request, without calling either callback or the
            // listener.
            if (! NetworkUtils.isNetworkAvailable(context)) {
                return;
            }

            JSONObject object = null;
            UserInfo user = null;

            try {
                JSONObject body = new JSONObject();
                body.put("email", this.email);
                // Only the hashed password goes into the body; the email is added as given.
                body.put("password", StringHelper.encode(this.password));

                String response = SsoHandlerBusiness.getInstance().executePost(SsoUrlConfig.getInstance().getEmailLoginUrl(), body.toString());
                object = new JSONObject(response);
                JSONObject data = object.optJSONObject("data");

                if (data != null) {
                    // The user is parsed and tagged with the email platform whenever data is
                    // present, even when message is not success; the listener receives it either
                    // way.
                    user = UserInfoThread.parseUserInfo(data);
                    user.platformInfo = new PlatformItem("email", 0, 0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Only a failure before the reply parsed triggers onLoginFailed here; if parsing
                // data throws after object is set, the message check below still decides the
                // outcome.
                if (object == null) {
                    callback.onLoginFailed("");
                }
            }

            // object stays null if the request or parsing threw, and then onLoginFailed has already
            // been called with an empty message.
            if (object != null) {
                // optString yields an empty string for a missing key, so a reply without message
                // counts as failure, and a missing error_message gives an empty message.
                if (object.optString("message").equals("success")) {
                    callback.onLoginSuccess();
                } else {
                    callback.onLoginFailed(object.optString("error_message"));
                }
            }

            // Runs after either callback, with user still null when no data was parsed.
            if (listener != null)
                listener.onSuccess(user, 0, -1);
        } catch (Throwable ex) {
            // Anything thrown outside the inner handler, including from the callbacks, lands here
            // and reaches the listener as a progress error type.
            int msg = NetworkServiceHelper.mapExceptionToErrorType(context, ex);

            if (listener != null)
                listener.onProgress(msg, -1);
        }
    }

    /**
     * Returns without touching the layout if the error, the layout or the context is null.
     */
    public static void showLoginError(TextInputLayout layout, Context context, String error) {
        if (error == null || layout == null || context == null) {
            return;
        }

        // bad_parameter and any unknown code, including the empty string from a failed request,
        // show the same mismatch text as email_password_mismatched.
        switch (error) {
            //            variant:
            //
            //            * email_not_exists
            //                    * email_password_mismatched
            //                    * email_not_verified
            //                    * bad_parameter
            //                    * has_logged_in
            case "email_not_exists":
                // The not-registered text is formatted with the app name.
                layout.setError(context.getString(R.string.email_not_registered, context.getString(R.string.app_name)));
                break;
            case "email_password_mismatched":
                layout.setError(context.getString(R.string.email_password_mismatched));
                break;
            case "has_logged_in":
                layout.setError(context.getString(R.string.email_login_already_logged_in));
                break;
            case "email_not_verified":
                layout.setError(context.getString(R.string.email_login_not_verified));
                break;
            case "bad_parameter":
                layout.setError(context.getString(R.string.email_password_mismatched));
                break;
            default:
                layout.setError(context.getString(R.string.email_password_mismatched));
                break;
        }
    }
}
