/*
 * Wraps the Facebook SDK for login and link sharing as a lazily created singleton that initializes
 * the SDK with the application context and owns one CallbackManager. The host activity must pass
 * its results to handleActivityResult, since login and dialog callbacks here are registered on
 * that manager. shareWithMode either shows a share dialog or goes through shareAfterLogin.
 * shareAfterLogin posts directly when the current token holds publish_actions, falls back to the
 * dialog when logged in with sharing enabled, and otherwise logs in for publish permission first.
 * Registered callbacks are cleared once they report an outcome.
 */
package com.ss.android.application.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ss.android.application.article.share.action.ShareManager;
import com.ss.android.framework.app.AppContextHolder;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class FacebookHelper {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private volatile static FacebookHelper instance;
    private CallbackManager callbackManager;

    public static String SHARE_TAG = "facebook";

    public static FacebookHelper getInstance() {
        if (instance == null) {
            synchronized (FacebookHelper.class) {
                if (instance == null) {
                    instance = new FacebookHelper(
                        AppContextHolder.getContext()
                    );
                }
            }
        }
        return instance;
    }

    private FacebookHelper(Context context) {
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Registers a one-shot login callback on the shared LoginManager, then starts a login that
     * asks for either publish or read permissions.
     */
    private void loginWithPermissions(final Activity activity, final FacebookCallback<LoginResult> callback,
                                      final boolean allowRetry, boolean publishPermission) {
        if (activity == null || callbackManager == null || callback == null) {
            return;
        }

        // login to share
        LoginManager.getInstance()
            .registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Clearing the registration keeps a later login from reaching this callback.
                    LoginManager.getInstance().registerCallback(callbackManager, null);
                    callback.onSuccess(loginResult);
                }

                @Override
                public void onCancel() {
                    LoginManager.getInstance().registerCallback(callbackManager, null);
                    callback.onCancel();
                }

                @Override
                public void onError(FacebookException exception) {
                    // An authorization error while a token already exists triggers one logout and
                    // a second attempt with allowRetry false, so the retry cannot loop.
                    if (exception instanceof FacebookAuthorizationException
                        && AccessToken.getCurrentAccessToken() != null && allowRetry) {
                        LoginManager.getInstance().logOut();

                        loginWithPermissions(activity, callback, false, publishPermission);
                    } else {
                        LoginManager.getInstance().registerCallback(callbackManager, null);
                        callback.onError(exception);
                    }
                }
            });

        if (publishPermission) {
            // Without publish permission, the current session is logged out before publish_actions
            // is requested.
            if (!hasPublishPermission()) {
                // logout to authorize
                logOut();
            }

            final List<String> permissions = Arrays.asList("publish_actions");
            LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
        } else {
            // The list from ShareManager's getImagePaths serves as the read permission list, with
            // three defaults used when it is null or empty.
            List<String> list = ShareManager.getInstance().getImagePaths();
            if (list == null || list.isEmpty()) {
                list = Arrays.asList("public_profile", "user_friends", "user_likes");
            }
            LoginManager.getInstance().logInWithReadPermissions(activity, list);
        }
    }

    public void logOut() {
        // Any error thrown by the SDK logout is swallowed.
        try {
            LoginManager.getInstance().logOut();
        } catch (Throwable e) {
            // ignore
        }
    }

    public void shareWithMode(final Activity activity, final String link, String text, final String pic, int useAppMode,
                              final FacebookCallback<Sharer.Result> callback) {

        if (activity == null || callbackManager == null || callback == null) {
            return;
        }

        // Mode 0 goes straight to the share dialog; any other value goes through shareAfterLogin.
        if (useAppMode != 0) {
            shareAfterLogin(activity, link, text, pic, useAppMode, callback);
        } else {
            showShareDialog(activity, link, pic, text, callback);
        }
    }

    private void shareAfterLogin(final Activity activity, final String link, String text, final String pic, int useAppMode,
                                 final FacebookCallback<Sharer.Result> callback) {
        boolean isSharePermitted = ShareManager.getInstance().isEnabled();

        // if already has publish_actions permission, share directly
        // otherwise need to login firstly

        boolean appmode = (useAppMode == 1 || useAppMode == 2);
        // Modes 1 and 2 allow a direct post, and only mode 2 adds the ShareManager title as the
        // quote. So mode 2 gives a quote, mode 1 gives none, and mode 3 gives neither a direct
        // post nor a quote.
        final String quote = (appmode && useAppMode == 2) ? ShareManager.getInstance().getTitle() : null;
        if (hasPublishPermission()) {
            if (appmode) {
                shareLinkContent(link, pic, quote, callback);
            }
        } else if (AccessToken.getCurrentAccessToken() != null && isSharePermitted) {
            // Logged in without publish permission: the dialog is used only when ShareManager has
            // sharing enabled.
            showShareDialog(activity, link, pic, text, callback);
        } else {
            final boolean finalAppMode = appmode;
            loginWithPermissions(activity, new FacebookCallback<LoginResult>() {
                // Lets the first login error fall back to the dialog and reports only a second
                // error to the caller.
                boolean retried = false;

                @Override
                public void onSuccess(LoginResult loginResult) {
                    boolean permitted = false;

                    Set<String> permissions = null;
                    if (loginResult != null) {
                        // Save authorization info
                        AccessToken.setCurrentAccessToken(loginResult.getAccessToken());

                        permissions = loginResult.getRecentlyGrantedPermissions();
                    }

                    // Shares directly only if publish_actions was just granted; otherwise the
                    // share dialog is shown.
                    if (permissions != null && permissions.contains("publish_actions")) {
                        permitted = true;
                        if (finalAppMode) {
                            shareLinkContent(link, pic, quote, callback);
                        }

                    } else {
                        permitted = false;
                        showShareDialog(activity, link, pic, text, callback);
                    }

                    // The outcome is stored as ShareManager's enabled flag, which the next
                    // shareAfterLogin reads as isSharePermitted.
                    ShareManager.getInstance().setEnabled(permitted);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onError(FacebookException exception) {
                    if (retried) {
                        callback.onError(exception);
                    } else {
                        showShareDialog(activity, link, pic, text, callback);
                        retried = true;
                    }
                }
            }, true, true);
        }
    }

    /**
     * True only when a current token exists and its permissions include publish_actions.
     */
    public static boolean hasPublishPermission() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        Set<String> permissions = null;
        if (token != null) {
            permissions = token.getPermissions();
        }
        return (token != null && permissions != null && permissions.contains("publish_actions"));
    }

    /**
     * Posts the link and image directly through ShareApi, adding quote as the message when
     * present. An empty pic returns without calling the callback, and a ShareApi that cannot share
     * only logs.
     */
    public void shareLinkContent(final String link, final String pic, String quote,
                                 FacebookCallback<Sharer.Result> callback) {
        if (TextUtils.isEmpty(pic)) {
            return;
        }

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentUrl(Uri.parse(link)).setImageUrl(Uri.parse(pic));

        ShareLinkContent afterLoginContent = builder.build();

        ShareApi existingAuthPendingCall
            = new ShareApi(afterLoginContent);
        if (!TextUtils.isEmpty(quote)) {
            existingAuthPendingCall.setMessage(quote);
        }
        if (existingAuthPendingCall.canShare()) {
            existingAuthPendingCall.share(callback);
        } else {
            Logger.e(SHARE_TAG, "Can not one key share");
        }
    }

    /**
     * Registers a one-shot callback on a new dialog, then builds link content with an optional
     * description.
     */
    private void showShareDialog(Activity activity, final String link, final String pic, String text,
                                 final FacebookCallback<Sharer.Result> callback) {
        if (activity == null) {
            return;
        }

        final ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog
            .registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result sharerResult) {
                    shareDialog.registerCallback(callbackManager, null);
                    callback.onSuccess(sharerResult);
                }

                @Override
                public void onCancel() {
                    shareDialog.registerCallback(callbackManager, null);
                    callback.onCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    shareDialog.registerCallback(callbackManager, null);
                    callback.onError(error);
                }
            });

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentUrl(Uri.parse(link)).setImageUrl(Uri.parse(pic));

        if (text != null && text.length() > 0) {
            builder.setContentDescription(text);
        }

        ShareLinkContent content = builder.build();

        // Prefers NATIVE, then WEB, and keeps AUTOMATIC when neither can show the content.
        ShareDialog.Mode mode = ShareDialog.Mode.AUTOMATIC;
        if (shareDialog.canShow(content, ShareDialog.Mode.NATIVE)) {
            mode = ShareDialog.Mode.NATIVE;
        } else if (shareDialog.canShow(content, ShareDialog.Mode.WEB)) {
            mode = ShareDialog.Mode.WEB;
        }

        // If even the chosen mode cannot show, the failure is reported through callback.onError
        // instead.
        if (shareDialog.canShow(content, mode)) {
            shareDialog.show(content, mode);
        } else {
            Logger.e(SHARE_TAG, "ShareDialog can not show");
            if (callback != null) {
                callback.onError(new FacebookException("ShareDialog can not show"));
            }
        }
    }

    /**
     * Feeds activity results to the shared CallbackManager so that pending login and dialog
     * callbacks can fire.
     */
    public void handleActivityResult(int requestCode, int responseCode, Intent data) {
        callbackManager.onActivityResult(requestCode, responseCode, data);
    }
}
