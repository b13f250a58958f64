/*
 * Wraps the Facebook SDK login flow behind one lazily created instance that owns the
 * CallbackManager. logIn registers a wrapping callback on the SDK LoginManager, then asks for
 * either the publish permission or the read permissions taken from FacebookClient. Results arrive
 * only after the host activity passes its results to onActivityResult. Static helpers inspect the
 * current access token.
 */
package com.ss.android.application.social.account.client.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class FacebookLoginManager {

    public static String PROVIDER_NAME = "facebook";

    private static volatile FacebookLoginManager instance;

    /**
     * Double-checked locking on the volatile field builds one instance; the context of the first
     * call initialises the SDK, and contexts passed later are ignored.
     */
    public static FacebookLoginManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FacebookLoginManager.class) {
                if (instance == null) {
                    instance = new FacebookLoginManager(context);
                }
            }
        }
        return instance;
    }

    private CallbackManager callbackManager;

    private FacebookLoginManager(Context context) {
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Always starts with retry allowed, so an authorization error can cause at most one extra
     * attempt.
     */
    public void logIn(Activity activity, FacebookCallback<LoginResult> callback, boolean publishPermission) {
        loginWithPermissions(activity, callback, true, publishPermission);
    }

    private void loginWithPermissions(
            final Activity activity,
            final FacebookCallback<LoginResult> callback,
            final boolean allowRetry,
            boolean publishPermissions) {
        // Returns without calling the callback when any required piece is null, so the caller
        // hears nothing.
        if (activity == null || callbackManager == null || callback == null) {
            return;
        }

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Each final outcome unregisters this wrapper before notifying the caller, leaving
                // no stale callback on the shared CallbackManager.
                LoginManager.getInstance().registerCallback(callbackManager, null);
                callback.onSuccess(loginResult);
            }

            @Override
            public void onCancel() {
                LoginManager.getInstance().registerCallback(callbackManager, null);
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException e) {
                // Example: an authorization failure on the first try while a token is still
                // current logs out and reruns with allowRetry false; a second such failure, or any
                // other error, goes to the caller.
                if (e instanceof FacebookAuthorizationException
                        && AccessToken.getCurrentAccessToken() != null && allowRetry) {
                    LoginManager.getInstance().logOut();
                    loginWithPermissions(activity, callback, false, publishPermissions);
                } else {
                    LoginManager.getInstance().registerCallback(callbackManager, null);
                    callback.onError(e);
                }
            }
        });

        if (publishPermissions) {
            // The current session is logged out first when it lacks publish_actions; a session
            // that already has it is kept.
            if (!hasPublishPermission()) {
                logOut();
            }

            List<String> publishPermissionList = Arrays.asList("publish_actions");
            LoginManager.getInstance().logInWithPublishPermissions(activity, publishPermissionList);
        } else {
            List<String> readPermissionList =
                    FacebookClient.getInstance().getPermissions();
            if (readPermissionList == null || readPermissionList.isEmpty()) {
                // default read permission
                readPermissionList =
                        Arrays.asList("public_profile", "user_friends", "user_likes");
            }
            LoginManager.getInstance().logInWithReadPermissions(activity, readPermissionList);
        }
    }

    public void logOut() {
        try {
            LoginManager.getInstance().logOut();
        } catch (Throwable tr) {
            // failures during logout are ignored
        }
    }

    /** Whether a Facebook session is open: a current token that has not expired. */
    public static boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * False when there is no current token or when its permission set is null.
     */
    public static boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Set<String> permissions = null;
        if (accessToken != null) {
            permissions = accessToken.getPermissions();
        }

        return accessToken != null
                && permissions != null
                && permissions.contains("publish_actions");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host's onActivityResult, because the CallbackManager delivers
        // login results only through it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
