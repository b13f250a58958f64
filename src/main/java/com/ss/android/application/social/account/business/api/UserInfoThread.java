/*
 * Runs one account request on its own thread against the app's SSO endpoints and reports the
 * outcome to an AuthProgressListener. The constructor chosen fixes the mode: the short one fetches
 * the current user's info, the long one sends a third-party token to the connect callback URL, and
 * run dispatches on that mode. Both paths parse a success response with parseUserInfoWithFlag and
 * call onSuccess; otherwise they settle on a status code and call onProgress. Only the connect
 * path also reports through reportLoginResult, which AccountBusinessImpl reuses for SDK logins.
 */
package com.ss.android.application.social.account.business.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.social.account.delegate.sso.SsoHandlerBusiness;
import com.ss.android.application.social.account.delegate.sso.SsoUrlConfig;
import com.ss.android.application.social.account.delegate.statistics.AccountModels;
import com.ss.android.application.social.account.delegate.statistics.AccountStatisticsBusiness;
import com.ss.android.application.social.account.business.callback.AuthProgressListener;
import com.ss.android.coremodel.PlatformItem;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The thread fetch userinfo from server and deliver the result into listener
 *
 */
public class UserInfoThread extends AbsApiThread {

    /**
     * Application context, used when mapping exceptions to error codes.
     */
    final Context appContext;
    final String platform;

    // Below members are used for binding an account.
    final String accessToken;
    final String accessTokenSecret;
    final String expiresIn;
    final String uid;

    /**
     * Fallback new-user flag used when the server JSON has no new_user; null in binding mode.
     */
    final Boolean newUserFlag;
    /**
     * Sent as the type query parameter; AccountBusinessImpl passes its way value here.
     */
    final String type;

    /**
     * True for the connect constructor; selects the request run performs and enables the
     * connect_switch check.
     */
    final boolean bindingMode;
    final String code;
    final EventParams extra;

    /**
     * Only set by the binding constructor and sent as subscribe_newsletter on the connect URL.
     */
    int subscribeNewsletter;
    /**
     * The caller's id, handed back unchanged in every onSuccess and onProgress call so the
     * listener can tell requests apart.
     */
    final int requestType;
    /**
     * Passed to onSuccess in fetch mode; in binding mode it is passed only when the server marks
     * new_platform as "1", otherwise 0 is sent.
     */
    final int newPlatform;


    final AuthProgressListener listener;

  /**
   * One-shot switch shared by all instances: when set, the next fetch uses the recall URL instead
   * of the user-info URL.
   */
  public static boolean sUseRecallUrl = false;

    public UserInfoThread(Context context, String platform, int id,
                          int newPlatform, Boolean mIsNewUser,
                          AuthProgressListener listener) {
        appContext = context.getApplicationContext();
        this.requestType = id;
        this.bindingMode = false;
        this.platform = platform;
        this.accessToken = null;
        this.accessTokenSecret = null;
        this.expiresIn = null;
        this.uid = null;
        this.type = null;
        this.code = null;
        // Fetch mode never reports a login result, so it gets an empty EventParams of its own.
        this.extra = new EventParams(UserInfoThread.class);
        this.newPlatform = newPlatform;
        this.newUserFlag = mIsNewUser;
        this.listener = listener;
    }

    public UserInfoThread(Context context, EventParams extra, int id, String platform, String accessToken,
                          String accessTokenSecret, String expiresIn, String uid,
                          int newPlatform, String type, int subscribeNewsletter, String code,
                          AuthProgressListener listener) {
        appContext = context.getApplicationContext();
        this.requestType = id;
        this.bindingMode = true;
        this.platform = platform;
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
        this.expiresIn = expiresIn;
        this.uid = uid;
        this.subscribeNewsletter = subscribeNewsletter;
        this.newPlatform = newPlatform;
        this.type = type;
        this.code = code;
        this.extra = extra;
        // No fallback flag in binding mode, so a response without new_user leaves newUser null.
        this.newUserFlag = null;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (bindingMode) {
            requestConnectPlatform();
        } else {
            requestUserInfo();
        }
    }

  private void requestUserInfo() {
    // 18 is the status reported when the response is empty or the server fails without a
    // recognised error.
    int status = 18;

    try {

      String response = null;
            if (sUseRecallUrl) {
                response = SsoHandlerBusiness.getInstance()
                        .executeGet(SsoUrlConfig.getInstance().recallUserUrl);
                // Reset before the response is parsed, so even a failed recall request does not
                // repeat through the recall URL.
                sUseRecallUrl = false;
            } else {
                response = SsoHandlerBusiness.getInstance()
                        .executeGet(SsoUrlConfig.getInstance().getUserInfoUrl());
            }

      if (response != null && response.length() != 0) {
        JSONObject obj = new JSONObject(response);
        String message = obj.getString("message");

        // An expired session sets 105, but if the success check below passes, user info is still
        // delivered.
        if (isSessionExpired(obj)) {
          status = 105;
        }

        if (isApiSuccess(obj)) {
          JSONObject data = obj.getJSONObject("data");
          UserInfo userInfo = parseUserInfoWithFlag(data, newUserFlag);
          userInfo.platformInfo = new PlatformItem(platform, 0, 0);

          if (listener != null) {
            listener.onSuccess(userInfo, newPlatform, this.requestType);
          }

          return;
        } else {
          String error_message = obj.optString("error_message");

          if (error_message.equals("has_connected_to_other_user")) {
            // 114 marks a platform already connected to another user and replaces any 105 set
            // above.
            status = 114;
                    }
                    Logger.d("UserInfoThread", "user_info status: " + message);
                }
            }
        } catch (Throwable t) {
            // Network and parsing exceptions, including a missing message field, are turned into a
            // status by the shared mapper.
            status = NetworkServiceHelper.mapExceptionToErrorType(appContext, t);
        }
        if (listener != null) {
            listener.onProgress(status, requestType);
        }

    }

    private void requestConnectPlatform() {
        String none = null;
        int status = 18;
        String message = null;
        try {
            // 构建URL
            StringBuilder url = new StringBuilder();
            // The query string is appended to the callback URL; each optional value is encoded
            // with Uri.encode and included only when non-empty. For example, platform google with
            // token "a b" and nothing else yields
            // ?platform=google&access_token=a%20b&subscribe_newsletter=0.
            url.append(SsoUrlConfig.getInstance().getCallbackUrl());
            {
                // 设置平台与数据
                url.append("?");
                url.append("platform=").append(Uri.encode(platform));

                if (!StringUtils.isEmpty(accessToken)) {
                    url.append("&access_token=");
                    url.append(Uri.encode(accessToken));
                }
                if (!StringUtils.isEmpty(accessTokenSecret)) {
                    url.append("&access_token_secret=");
                    url.append(Uri.encode(accessTokenSecret));
                }
                if (!StringUtils.isEmpty(expiresIn)) {
                    url.append("&expires_in=");
                    url.append(Uri.encode(expiresIn));
                }
                if (!StringUtils.isEmpty(uid)) {
                    url.append("&uid=");
                    url.append(Uri.encode(uid));
                }
                if (!StringUtils.isEmpty(type)) {
                    url.append("&type=");
                    url.append(Uri.encode(type));
                }
                if (!TextUtils.isEmpty(code)) {
                    url.append("&code=");
                    url.append(Uri.encode(code));
                }
                url.append("&subscribe_newsletter=").append(subscribeNewsletter);
            }

            String response = SsoHandlerBusiness.getInstance()
                    .executeGet(url.toString());

            if (response != null && response.length() != 0) {
                JSONObject obj = new JSONObject(response);
                String msg = obj.getString("message");

                // connect_switch gives 111 only when the session has not expired; 105 takes
                // precedence.
                if (isSessionExpired(obj)) {
                    status = 105;
                } else if (bindingMode && "connect_switch".equals(msg)) {
                    status = 111;
                }

                if (isApiSuccess(obj)) {
                    JSONObject data = obj.getJSONObject("data");
                    UserInfo userInfo = parseUserInfoWithFlag(data, newUserFlag);
                    userInfo.platformInfo = new PlatformItem(platform, 0, 0);

                    int nPlatform = 0;
                    String newPlatformStr = obj.optString("new_platform");
                    // The caller's newPlatform is forwarded only when the server reports the
                    // connection as new with the string "1".
                    if ("1".equals(newPlatformStr)) {
                        nPlatform = newPlatform;
                    }
                    // The success report is sent before the listener is called and carries the
                    // status as set above rather than 0.
                    reportLoginResult(true, none, status, extra);

                    if (listener != null) {
                        listener.onSuccess(userInfo, nPlatform,
                                requestType);
                    }

                    return;
                } else {
                    String error_msg = obj.optString("error_message");
                    if (error_msg.equals("has_connected_to_other_user")) {
                        status = 114;
                    }
                    Logger.d("UserInfoThread", "user_info status: " + msg);
                }
            }
        } catch (Throwable t) {
            status = NetworkServiceHelper.mapExceptionToErrorType(appContext, t);
            // Only an exception supplies a message for the failure report; server-side failures
            // report a null message.
            message = t.getMessage();
        }
        if (listener != null) {
            listener.onProgress(status, requestType);
        }

        // Every path that does not return early ends with one failure report, after the listener
        // has been notified.
        reportLoginResult(false, message, status, extra);
    }

    /**
     * Builds the profile-update event from values the login flow stored in extra: platform, API
     * start time and token duration; duration is the elapsed milliseconds since
     * login_api_start_time.
     */
    public static void reportLoginResult(boolean success, String message, int status, EventParams extra) {
        AccountModels.AccountProfileInfo model = new AccountModels.AccountProfileInfo();
        model.result = success ? "success" : "failed";
        model.platform = extra.getParamScoped(String.class, "login_platform", 2);
        model.stage = "api";
        model.errorMessage = message;
        model.errorCode = status;
        model.duration = System.currentTimeMillis() - extra.getParamScoped(Long.class, "login_api_start_time", 2);
        model.tokenDuration = extra.getParamScoped(Long.class, "login_token_duration", 2);

        AccountStatisticsBusiness.getInstance().reportProfileUpdate(model, extra);
    }

    /**
     * Same as parseUserInfoWithFlag with no fallback, so newUser is null when the JSON lacks
     * new_user.
     */
    public static UserInfo parseUserInfo(JSONObject data) throws Exception {
        return parseUserInfoWithFlag(data, null);
    }

    public static UserInfo parseUserInfoWithFlag(JSONObject data, Boolean mIsNewUser) {
        UserInfo userInfo = new UserInfo();
        // parse user info
        {
            // The display name falls back from name to username and, further down, to screen_name.
            String username = data.optString("name");
            if (TextUtils.isEmpty(username)) {
                username = data.optString("username");
            }

            userInfo.name = username;
            userInfo.email = data.optString("email");

            // A missing email_verify_status counts as 1.
            userInfo.emailVerifyStatus = data.optInt("email_verify_status", 1);

            userInfo.mobile = data.optString("mobile");
            // The newsletter counts as subscribed only when the flag is 1 and an email is present.
            userInfo.newsletterSubscribed = data.optInt("newsletter_subscription") == 1
                    && !TextUtils.isEmpty(userInfo.email);
            userInfo.gender = data.optInt("gender");
            userInfo.screenName = data.optString("screen_name");
            if (TextUtils.isEmpty(userInfo.name)) {
                userInfo.name = userInfo.screenName;
            }
            userInfo.description = data.optString("description");
            userInfo.generated = data.optBoolean("is_generated");
            userInfo.avatarUrl = data.optString("avatar_url");
            // A missing user_id becomes 0.
            userInfo.userId = data.optLong("user_id", 0);
            userInfo.userVerified = data.optBoolean("user_verified");
            userInfo.userAuthInfo = data.optString("user_auth_info");

            try {
                // getInt throws when new_user is absent or not numeric; the fallback then maps
                // true to 1, false to 0 and null to null.
                userInfo.newUser = data.getInt("new_user");
            } catch (Exception ex) {
                if (mIsNewUser == null) {
                    userInfo.newUser = null;
                } else {
                    userInfo.newUser = mIsNewUser ? 1 : 0;
                }
            }

            userInfo.showMyPosts = data.optInt("show_my_posts") > 0;
        }

        // parse associated platform info
        {
            // Each entry of connects becomes a PlatformItem keyed by its platform name; entries
            // that are not objects or lack a platform are skipped, and a repeated name replaces
            // the earlier item.
            JSONArray platArray = data.optJSONArray("connects");
            if (platArray != null) {
                final int n = platArray.length();
                // The current time is read once so every connect entry's expiry is computed from
                // the same base.
                final long curTimeInMill = System.currentTimeMillis();
                for (int i = 0; i < n; ++i) {
                    JSONObject platObj = platArray.optJSONObject(i);
                    if (platObj == null) {
                        continue;
                    }
                    final String platName = platObj.optString("platform");
                    if (TextUtils.isEmpty(platName)) {
                        continue;
                    }
                    PlatformItem plat = new PlatformItem(platName, 0, 0);
                    // The account name prefers platform_screen_name and falls back to screen_name.
                    String username = platObj.optString("platform_screen_name");
                    if (TextUtils.isEmpty(username)) {
                        username = platObj.optString("screen_name");
                    }
                    plat.accountName = username;
                    plat.profileImageUrl = platObj.optString("profile_image_url");
                    plat.platformUid = platObj.optString("platform_uid");
                    // endTime (expiry)
                    {
                        long expiresAtSec = platObj.optLong("expires_in");
                        if (expiresAtSec > 0) {
                            // expires_in is seconds from now: 3600 gives endTime = now +
                            // 3,600,000 ms. A value of zero or less leaves endTime untouched, but
                            // expiresIn is still stored.
                            plat.endTime = curTimeInMill + 1000 * expiresAtSec;
                        }
                        plat.expiresIn = expiresAtSec;
                    }
                    userInfo.platforms.put(platName, plat);
                }
            }
        }
        return userInfo;
    }

}
