/*
 * Keeps the signed-in user's account state, in memory and in the "com.ss.spipe_setting"
 * preferences, and turns account-module replies into notifications for login listeners. Getters
 * block on a one-time settings load that the constructor starts, on a pool thread when built on
 * the main thread. Login, refresh and auth-callback paths all end in fetchAccount, whose callback
 * posts applyUserInfo or showLoginError to the main thread. Those, and the logout paths, report
 * through postLoginResult and the main-looper handler to notifyLoginListeners. Several counters
 * throttle repeat fetches in refreshOnResume, and the class also answers the account module's
 * email and web-bridge calls.
 */
package com.ss.android.application.app.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.CookieSyncManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.app.feedback.FeedRepository;
import com.ss.android.application.social.SocialListener;
import com.ss.android.application.social.account.AccountManager;
import com.ss.android.application.social.account.AccountWebBridge;
import com.ss.android.application.social.account.business.api.UserInfo;
import com.ss.android.application.social.account.business.callback.AuthCallback;
import com.ss.android.application.social.account.business.callback.AuthProgressListener;
import com.ss.android.application.social.account.business.view.AuthResultListener;
import com.ss.android.application.social.account.client.email.EmailApi;
import com.ss.android.application.social.account.client.email.view.EmailLoginTask;
import com.ss.android.application.social.account.service.AccountConfigProvider;
import com.ss.android.buzz.BuzzSharedPrefs;
import com.ss.android.coremodel.PlatformItem;
import com.ss.android.framework.config.ApiEndpoints;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.page.PageUtils;
import com.ss.android.framework.compat.SharedPrefsApplier;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.i18n.cache.CacheManager;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.collection.ListenerList;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialAccountManager implements AuthResultListener, MessageHandler2.MessageCallback, EmailApi,
        AccountWebBridge {
    /**
     * Full URL built by ApiEndpoints from the relative path; shareAppUponAuth appends a platform
     * query parameter to it.
     */
    public static final String APP_SHARE_PATH = buildApiPath("/2/data/v2/app_share/");
    public static final String LOGOUT_PATH = buildApiPath("/api/830/auth/logout");
    /**
     * Matches placeholders such as {title} or {title:20}: group 1 is the parameter name, group 3
     * any colons and group 4 an optional digit/underscore length limit used by
     * formatShareTemplate.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\{([a-zA-Z0-9_]+)(([:]*)([0-9_]*))\\}");

    /**
     * Lazily created by getInstance; creating it starts the settings load.
     */
    private static SocialAccountManager INSTANCE;
    final Context context;
    /**
     * The four platform arrays hold the shared static PlatformItem objects, so a flag such as
     * connected set through loginPlatforms is seen through allPlatforms as well.
     */
    private final PlatformItem[] supportedPlatforms;
    private final PlatformItem[] loginPlatforms;
    private final PlatformItem[] allPlatforms;
    private final PlatformItem[] sharePlatforms;
    /**
     * Set from the fetched user's platformInfo and cleared on logout; its platformName is the
     * default platform for refreshes.
     */
    private PlatformItem currentAccount;
    private boolean isLoggedIn = false;
    private boolean newsletterSubscribed;
    private String userName = "";

    private boolean userVerified;
    private String userAuthInfo = null;
    private int userGender;
    private String avatarUrl;
    private String userDescription = "";
    private String screenName = "";
    private String bindingToken;

    private String email = "";
    private String phoneNumber = "";

    private boolean showMyPosts = false;
    private int userScore = 0;

    private int emailVerifyStatus;

    private long userId = 0;
    private boolean generated;
    /**
     * Copied from the fetched user's newUser value, which a debug preference can force to 1.
     */
    public int userLevel = 0;
    /**
     * Bumped on each new login session, on settings load and on session clear; a fetch started for
     * one value is tracked against it by the other two counters.
     */
    private int loginCounter = 0;
    /**
     * Set equal to loginCounter while a fetch is running and to -1 once a reply arrives, so
     * refreshOnResume skips while the two are equal.
     */
    private int currentLoginCounter = 0;
    /**
     * Set to loginCounter after a successful fetch; equality with loginCounter picks the longer
     * refresh interval in refreshOnResume.
     */
    private int lastLoginCounter = 0;
    /**
     * Start time of the latest fetch, used by refreshOnResume to space requests; reset to 0 on
     * session clear.
     */
    private long lastRequestTime = 0;

    /**
     * Platform whose expiry dialog is showing; both dialog buttons read it at click time and then
     * clear it.
     */
    private PlatformItem pendingPlatform = null;

    /**
     * Volatile so waitForInit can test it without the lock; set to true only at the end of
     * loadSettings.
     */
    private volatile boolean isInitialized = false;
    /**
     * Guards loadSettings and is the monitor waitForInit waits on; loadSettings calls notifyAll on
     * it, so it must run while this lock is held.
     */
    private Object initLock = new Object();

    /**
     * The manager registers itself here in its constructor, so onResult runs for every result it
     * posts.
     */
    private ListenerList<AuthResultListener> loginListeners = new ListenerList<>();
    private ListenerList<SocialListener> socialListeners = new ListenerList<>();

    /**
     * Bound to the main looper, so every message, and thus every listener notification sent
     * through postLoginResult, is handled on the main thread.
     */
    protected final MessageHandler2 handler = new MessageHandler2(Looper.getMainLooper(), this);

    private static String buildApiPath(String prefix) {
        return ApiEndpoints.getUrl(prefix);
    }

    /**
     * Keeps the application context so the singleton holds no Activity.
     */
    private SocialAccountManager(Context context) {
        this.context = context.getApplicationContext();
        isInitialized = false;

        // Which platforms can log in depends on this check and on the stats flag: only the first
        // branch offers line, only the second offers kakaotalk.
        if (AccountManager.getInstance().isNetworkAvailable()) {
            loginPlatforms =
                    new PlatformItem[]{
                            PlatformItem.facebook,
                            PlatformItem.twitter,
                            PlatformItem.google,
                            PlatformItem.line,
                            PlatformItem.phone,
                            PlatformItem.email
                    };
            supportedPlatforms =
                    new PlatformItem[]{
                            PlatformItem.facebook,
                            PlatformItem.twitter,
                            PlatformItem.google,
                            PlatformItem.line,
                            PlatformItem.phone,
                            PlatformItem.email
                    };
        } else if (StatisticFlags.isStatsEnabled()) {
            loginPlatforms =
                    new PlatformItem[]{
                            PlatformItem.facebook,
                            PlatformItem.twitter,
                            PlatformItem.google,
                            PlatformItem.phone,
                            PlatformItem.email,
                            PlatformItem.kakaotalk
                    };
            supportedPlatforms =
                    new PlatformItem[]{
                            PlatformItem.facebook,
                            PlatformItem.twitter,
                            PlatformItem.google,
                            PlatformItem.phone,
                            PlatformItem.email,
                            PlatformItem.kakaotalk
                    };
        } else {
            loginPlatforms =
                    new PlatformItem[]{
                            PlatformItem.facebook,
                            PlatformItem.twitter,
                            PlatformItem.google,
                            PlatformItem.phone,
                            PlatformItem.email
                    };
            supportedPlatforms =
                    new PlatformItem[]{
                            PlatformItem.facebook,
                            PlatformItem.twitter,
                            PlatformItem.google,
                            PlatformItem.phone,
                            PlatformItem.email
                    };
        }
        // The same array object, so getAllPlatforms and saveSettings see exactly the supported
        // list.
        allPlatforms = supportedPlatforms;
        // Only these two platforms are offered for sharing, and only while logged in.
        sharePlatforms = new PlatformItem[]{
                PlatformItem.facebook,
                PlatformItem.twitter,
                };

        // On the main thread the stored settings are read on a pool thread so construction does
        // not wait on disk; the getters then block in waitForInit until the load ends.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (initLock) {
                        loadSettings(SocialAccountManager.this.context);
                    }
                }
            });
        } else {
            // Off the main thread the load runs at once, still under initLock because loadSettings
            // calls notifyAll on it.
            synchronized (initLock) {
                loadSettings(this.context);
            }
        }

        // Registers for its own results so app settings and the cache key follow each login
        // change; the account module is also handed this object for email login and web calls.
        addLoginListener(this);
        AccountManager.getInstance().setEmailApi(this);
        AccountManager.getInstance().setWebBridge(this);
    }

    /**
     * Double-checked creation using the application instance as context; the first call starts the
     * settings load.
     */
    public static SocialAccountManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SocialAccountManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SocialAccountManager(BaseApplication.getInstance());
                }
            }
        }
        return INSTANCE;
    }

    //region Base Methods

    private void waitForInit() {
        // Loops on the flag because wait can return before loadSettings has set it; an interrupt
        // is swallowed and the wait resumes.
        if (!isInitialized) {
            synchronized (initLock) {
                while (!isInitialized) {
                    try {
                        initLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * Written by login, logout, login-event and applyUserInfo paths with the current time in
     * milliseconds.
     */
    long lastActionTime = 0;

    /** Time of the last login, logout or account update; a change tells pages to reload. */
    public long getSubscriptionStamp() {
        return lastActionTime;
    }

    /**
     * Refetches the account when a page resumes, only when logged in, loaded, online, not inside
     * an OAuth activity and no fetch is running for the current counter.
     */
    public void refreshOnResume(final Activity activity) {
        if (loginCounter == currentLoginCounter) {
            return;
        }

        if (!isInitialized) {
            return;
        }

        if (!isLoggedIn()) {
            return;
        }

        long timestamp = System.currentTimeMillis();

        // After a counter bump with no successful fetch yet, a retry is allowed after 25000 ms (25
        // s); once the counters agree, only after 20 * 60 * 1000 = 1,200,000 ms (20 minutes).
        // Example: a success sets lastLoginCounter equal to loginCounter, so a resume five minutes
        // later does nothing.
        if ((loginCounter != lastLoginCounter && timestamp - lastRequestTime > 25000)
                || (loginCounter == lastLoginCounter && timestamp - lastRequestTime > 20 * 60 * 1000)) {
            if (AccountManager.getInstance().isOAuthActivity(activity)) {
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(activity)) {
                return;
            }

            // Marks this counter as in flight so later resumes return at the first check until the
            // callback resets it to -1.
            currentLoginCounter = loginCounter;
            fetchAccount(activity, getInstance().getCurrentAccount() == null ? null
                    : getInstance().getCurrentAccount().platformName, currentLoginCounter);
        }
    }

    //endregion Base Methods

    //region Listeners

    public void addLoginListener(AuthResultListener listener) {
        loginListeners.add(listener);
    }

    public void removeLoginListener(AuthResultListener listener) {
        loginListeners.remove(listener);
    }

    public void addSocialListener(SocialListener listener) {
        socialListeners.add(listener);
    }

    public void removeSocialListener(SocialListener listener) {
        socialListeners.remove(listener);
    }

    //endregion Listeners

    //region Properties

    public PlatformItem[] getAllPlatforms() {
        return allPlatforms;
    }

    /**
     * Empty when logged out; otherwise every platform whose connected flag applyUserInfo set.
     * canUnbindPlatform relies on its size.
     */
    public List<PlatformItem> getLoggedInPlatforms() {
        List<PlatformItem> list = new ArrayList<>();
        if (!isLoggedIn) {
            return list;
        }
        for (PlatformItem i : allPlatforms) {
            if (i.connected) {
                list.add(i);
            }
        }
        return list;
    }

    public PlatformItem getCurrentAccount() {
        return currentAccount;
    }

    /**
     * Logged out gives an empty array; visibleOnly keeps only connected entries, else the shared
     * array itself is returned.
     */
    public PlatformItem[] getSharePlatforms(boolean visibleOnly) {
        if (!isLoggedIn) {
            return new PlatformItem[0];
        }

        if (visibleOnly) {
            List<PlatformItem> list = new ArrayList<PlatformItem>();
            for (PlatformItem i : sharePlatforms) {
                if (i.connected) {
                    list.add(i);
                }
            }

            return list.toArray(new PlatformItem[list.size()]);
        } else {
            return sharePlatforms;
        }
    }

    //endregion Properties

    public boolean isConnectSwitchCallback(int requestCode, Intent data) {
        // True only for a result whose "callback" extra is an snssdk-scheme URI with
        // error_name=connect_switch; any missing part or parse failure gives false.
        if (requestCode == 0) {
            return false;
        }
        if (data == null) {
            return false;
        }
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return false;
        }
        if (!bundle.containsKey("callback")) {
            return false;
        }
        String callback = bundle.getString("callback");
        try {
            Uri uri = Uri.parse(callback);
            final String scheme = uri.getScheme();
            if (scheme != null && scheme.startsWith("snssdk")) {
                if ("connect_switch".equals(uri.getQueryParameter("error_name"))) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reads the "callback" URI from an auth activity result: a non-empty session_key starts a
     * login session and returns true; otherwise the error_description, if present, is shown as a
     * toast and false is returned.
     */
    public boolean handleAuthCallback(Context context, int requestCode, Intent data) {
        if (requestCode == 0) {
            return false;
        }
        if (data == null) {
            return false;
        }
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return false;
        }
        if (!bundle.containsKey("callback")) {
            return false;
        }
        String callback = bundle.getString("callback");
        String platform = bundle.getString("platform");
        // the callback url carries the session key, so it is not logged
        Logger.debug("snssdk", "callback received");
        try {
            Uri uri = Uri.parse(callback);
            final String scheme = uri.getScheme();
            // Only snssdk-scheme callbacks are treated as auth replies; any other scheme returns
            // false.
            if (scheme != null && scheme.startsWith("snssdk")) {
                String sessionKey = uri.getQueryParameter("session_key");
                // 有 session key
                if (sessionKey != null && sessionKey.length() != 0) {
                    final String newPlatform = uri.getQueryParameter("new_platform");
                    // A platform index is encoded only when new_platform is "1"; otherwise
                    // encodePlatformIndex returns 0.
                    startLoginSession(context, encodePlatformIndex("1".equals(newPlatform), platform));

                    return true;
                } else {
                    String errDescription = uri.getQueryParameter("error_description");
                    if (errDescription != null) {
                        ToastUtil.show(errDescription, 0);
                    }
                    return false;
                }
            } else {

                return false;
            }
        } catch (Exception e) {
            Logger.debug("snssdk", "exception when parsing callback url");
            return false;
        }
    }

    //region Auth Actions

    public void loginWithPlatform(final Context context, final EventParams helper,
                                  final String platform, final String enterFrom,
                                  final String followAction, final String followList,
                                  final String followKey, final String resumeAction,
                                  int gdExtJson, final String cellFrom) {
        // Login always sends the encoded index; for example "google" at position 2 of allPlatforms
        // encodes as 2 | 0x80 = 130.
        int platformIndex = encodePlatformIndex(true, platform);
        // With stats on, the platform's entry from the account config map is passed along;
        // otherwise null goes in that place.
        if (StatisticFlags.isStatsEnabled()) {
            Map<String, String> config = AccountConfigProvider.getInstance().getPlatformConfig();
            AccountManager.getInstance().loginWithStats(context, helper, config.get(platform),
                    loginCounter, platform, enterFrom,
                    followAction, followList,
                    followKey, platformIndex, resumeAction, gdExtJson, cellFrom,
                    accountCallback);
        } else {
            AccountManager.getInstance().loginWithStats(context, helper, null, loginCounter, platform, enterFrom,
                    followAction, followList,
                    followKey, platformIndex, resumeAction, gdExtJson, cellFrom,
                    accountCallback);
        }
    }

    /**
     * The result reaches this manager through accountCallback, like other logins, as well as the
     * email task's own callback.
     */
    public void loginWithEmail(Context context, String email, String password,
                               EmailLoginTask.EmailLoginCallback callback) {
        AccountManager.getInstance().startEmailLogin(context, email, password,
                callback, accountCallback);
    }

    /**
     * Starts a fresh session: bumps loginCounter, marks it in flight and fetches the account with
     * errCode passed through; the new counter is returned.
     */
    private int startLoginSession(Context context, int errCode) {
        lastActionTime = System.currentTimeMillis();
        ++loginCounter;
        currentLoginCounter = loginCounter;
        fetchAccount(context, getInstance().getCurrentAccount() == null ? null
                : getInstance().getCurrentAccount().platformName, currentLoginCounter, errCode);
        return currentLoginCounter;
    }

    /**
     * Uses the current account's platform name, or null when no account is set.
     */
    public void refreshAccount(Context context) {
        refreshAccount(context, getInstance().getCurrentAccount() == null ? null
                : getInstance().getCurrentAccount().platformName);
    }

    public void refreshAccount(Context context, String platform) {
        refreshAccount(context, platform, null);
    }

    /**
     * Fetches with the in-flight counter and error code 0; brandTabBind may be null here, unlike
     * the two shorter overloads, which pass false.
     */
    public void refreshAccount(Context context, String platform, Boolean brandTabBind) {
        fetchAccount(context, platform, currentLoginCounter, 0, brandTabBind);
    }


    /**
     * Stamps lastActionTime, then logs out through the account module when stats are on, or by a
     * direct API call on a high-priority thread otherwise.
     */
    public void logout() {
        lastActionTime = System.currentTimeMillis();
        if (StatisticFlags.isStatsEnabled()) {
            AccountManager.getInstance().logout(context, logoutCallback);
        } else {
            AbsApiThread thread = new AbsApiThread("LogoutThread", AbsApiThread.Priority.HIGH) {
                @Override
                public void run() {
                    requestLogout();
                }
            };
            thread.start();
        }
    }

    /**
     * Runs on the logout thread; every outcome goes to the main-looper handler, success as
     * MSG_LOGOUT_SUCCESS and anything else as MSG_LOGOUT_FAILED with an error code in arg1.
     */
    private void requestLogout() {
        String errorMsg;
        int errorCode;
        try {
            errorMsg = NetApiClient.getInstance().getPlain(LOGOUT_PATH);
            if (!StringUtils.isEmpty(errorMsg)) {
                JSONObject jsonObj = new JSONObject(errorMsg);

                // A session-expired reply gets code 105, which showLogoutError answers by clearing
                // the local session.
                if (AbsApiThread.isSessionExpired(jsonObj)) {
                    errorCode = 105;
                } else {
                    // On success the first-launch preference is also turned off; a reply that is
                    // not a success, or an empty body, gets code 18.
                    if (AbsApiThread.isApiSuccess(jsonObj)) {
                        handler.sendEmptyMessage(MSG_LOGOUT_SUCCESS);
                        BuzzSharedPrefs.INSTANCE.getLaunchWhenFirstLaunch().setValue(Boolean.valueOf(false));
                        return;
                    } else {
                        errorCode = 18;
                    }
                }
            } else {
                errorCode = 18;
            }
        } catch (Throwable ex) {
            // Network and parse exceptions are mapped to an error type by the network helper, and
            // that value goes to showLogoutError.
            errorCode = NetworkServiceHelper.mapExceptionToErrorType(context, ex);
        }

        Message msg = handler.obtainMessage(MSG_LOGOUT_FAILED);
        msg.arg1 = errorCode;
        handler.sendMessage(msg);
    }

    /**
     * Clears any local session and always notifies listeners.
     */
    public void refresh() {
        clearSession(true);
    }

    /**
     * Resets the profile, bumps and aligns all three counters, disconnects every platform,
     * persists the cleared state and drops stored Facebook and LINE sessions; notify decides
     * whether listeners hear a result.
     */
    private void clearSession(boolean notify) {
        if (isLoggedIn) {
            isLoggedIn = false;
            userId = 0;
            AppLog.setUserId(userId);

            userName = "";
            avatarUrl = "";
            email = "";
            emailVerifyStatus = 0;
            newsletterSubscribed = false;
            phoneNumber = "";
            showMyPosts = false;
            userGender = 0;
            screenName = "";
            userDescription = "";
            userScore = 0;
            userVerified = false;
            // Aligning all three counters after the bump leaves no fetch marked in flight and lets
            // refreshOnResume skip until the next change.
            ++loginCounter;
            currentLoginCounter = loginCounter;
            lastLoginCounter = currentLoginCounter;
            lastRequestTime = 0;
            currentAccount = null;
            for (PlatformItem i : allPlatforms) {
                i.connected = false;
            }
            saveSettings(context);

            AccountManager.getInstance().clearPlatformSession("facebook");
            AccountManager.getInstance().clearPlatformSession("line");
        }

        // Runs even when nothing was logged in, reporting true with code 0.
        if (notify) {
            postLoginResult(true, 0);
        }
    }

    //endregion Auth Actions

    //region Core Methods

    /**
     * Fetch the account through a remote api.
     */
    private void fetchAccount(final Context context, final String platform, final int localLoginCount) {
        fetchAccount(context, platform, localLoginCount, 0);
    }

    private void fetchAccount(final Context context, final String platform, final int localLoginCount, int error) {
        fetchAccount(context, platform, localLoginCount, error, Boolean.valueOf(false));
    }

    /**
     * Every fetch path ends here; stamping lastRequestTime first is what refreshOnResume measures
     * against.
     */
    private void fetchAccount(final Context context, final String platform, final int localLoginCount, int errCode, Boolean brandTab) {
        lastRequestTime = System.currentTimeMillis();
        AccountManager.getInstance().fetchUserInfo(context, platform, localLoginCount, errCode, brandTab,
                accountCallback);
    }

    /**
     * Receives every fetch and login reply; both branches mark the fetch finished and move the
     * work to the main thread, where the profile fields are changed.
     */
    private AuthProgressListener accountCallback = new AuthProgressListener() {
        @Override
        public void onSuccess(final UserInfo user, final int errorCode, int localLoginCount) {
            // A debug preference can force the fetched user to count as new.
            if (SettingsManager.getInstance().debugPrefs.forceNewUser.getValue()) {
                user.newUser = 1;
            }
            // Records a success for this counter so refreshOnResume uses the 20-minute interval.
            lastLoginCounter = loginCounter;
            currentLoginCounter = -1;

            ThreadPools.mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    applyUserInfo(user, errorCode);
                }
            });
        }

        @Override
        public void onProgress(final int response, int localLoginCount) {
            currentLoginCounter = -1;
            ThreadPools.mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    showLoginError(response);
                }
            });
        }
    };

    /**
     * Used by the stats path of logout; onCancel is handled exactly like a successful logout.
     */
    private AuthCallback logoutCallback = new AuthCallback() {
        @Override
        public void onCancel() {
            handler.sendEmptyMessage(MSG_LOGOUT_SUCCESS);
            BuzzSharedPrefs.INSTANCE.getLaunchWhenFirstLaunch().setValue(Boolean.valueOf(false));
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // Error code 1 is passed on as 105, which clears the local session; any other code
            // becomes 18.
            int error = 18;
            if (errorCode == 1) {
                error = 105;
            }
            Message msg = handler.obtainMessage(MSG_LOGOUT_FAILED);
            msg.arg1 = error;
            handler.sendMessage(msg);
        }
    };

    //endregion

    //region Handling Responses

    private static final int MSG_LOGIN_SUCCESS = 1000;
    private static final int MSG_LOGOUT_SUCCESS = 1017;
    private static final int MSG_LOGOUT_FAILED = 1018;
    private static final int MSG_LOGIN_FAILED = 1008;
    private static final int MSG_SCREEN_NAME_SUCCESS = 1007;

    /**
     * The boolean travels in msg.obj and the code in arg1; handleMessage hands them to listeners
     * as their two onResult arguments.
     */
    private void postLoginResult(boolean saveCookie, int retCode) {
        Message msg = handler.obtainMessage(MSG_LOGIN_SUCCESS);
        msg.arg1 = retCode;
        msg.obj = saveCookie;
        handler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs on the main looper.
        switch (msg.what) {
            case MSG_LOGIN_SUCCESS: {
                if (msg.obj instanceof Boolean) {
                    notifyLoginListeners((boolean) msg.obj, msg.arg1);
                }
                break;
            }
            case MSG_LOGIN_FAILED: {
                break;
            }
            // Sets both the user name and the screen name to the same string.
            case MSG_SCREEN_NAME_SUCCESS: {
                if (msg.obj instanceof String) {
                    userName = (String) msg.obj;
                    screenName = userName;
                }
                break;
            }
            // Logout success clears the session through refresh, which also notifies listeners.
            case MSG_LOGOUT_SUCCESS:
                ThreadPools.mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
                break;
            // arg1 is copied into a final local before posting so the runnable reads the code of
            // this message.
            case MSG_LOGOUT_FAILED:
                final int errorCode = msg.arg1;
                ThreadPools.mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showLogoutError(errorCode);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Maps a logout error code to a message string: 12 and 14 have their own strings, 105 clears
     * the session locally, and every other code keeps the generic network-error string.
     */
    private void showLogoutError(int error) {
        int errorMsg = R.string.ss_error_network_error;
        switch (error) {
            case 12:
                errorMsg = R.string.ss_error_no_connections;
                break;
            // The session is cleared without its own notification; listeners still receive one
            // false result below.
            case 105:
                clearSession(false);
                break;
            case 14:
                errorMsg = R.string.ss_error_network_timeout;
                break;
            default:
                break;
        }

        postLoginResult(false, errorMsg);
    }

    /**
     * Apply the UserInfo to current model.
     */
    private void applyUserInfo(UserInfo user, int responseCode) {
        // The stamp is written before the null check, so even an empty reply marks a change for
        // pages.
        lastActionTime = System.currentTimeMillis();
        if (user == null) {
            return;
        }

        boolean saveCookie = false;
        boolean result = false;
        int retCode = R.string.ss_states_fail_unknown;

        // A non-null id of zero or less means the server has no signed-in user: the profile is
        // cleared if one was set, and listeners get false with the unknown-failure string.
        if (user.userId != null && user.userId <= 0) {
            if (isLoggedIn) {
                isLoggedIn = false;
                userId = 0;
                userName = "";
                showMyPosts = false;
                email = "";
                emailVerifyStatus = 0;
                phoneNumber = "";
                newsletterSubscribed = false;
                userGender = 0;
                screenName = "";
                avatarUrl = "";
                userDescription = "";
                userScore = 0;
                userVerified = false;
                userAuthInfo = null;
                saveCookie = true;
            }
        } else {
            // Each field below is copied only when the reply has it and it differs, and any change
            // sets saveCookie so the settings are written once at the end.
            boolean prevLoginState = isLoggedIn;
            if (!isLoggedIn) {
                isLoggedIn = true;
                try {
                    CookieSyncManager.getInstance().sync();
                } catch (Throwable ignore) {
                    // ignore
                }
                saveCookie = true;
            }

            // A new id is also handed to AppLog so logged events carry it.
            if (user.userId != null && userId != user.userId) {
                userId = user.userId;
                AppLog.setUserId(userId);
                saveCookie = true;
            }

            if (user.name != null && !StringUtils.equal(userName, user.name)) {
                userName = user.name;
                saveCookie = true;
            }

            if (user.email != null && !StringUtils.equal(email, user.email)) {
                email = user.email;
                saveCookie = true;
            }

            if (emailVerifyStatus != user.emailVerifyStatus) {
                emailVerifyStatus = user.emailVerifyStatus;
                saveCookie = true;
            }

            if (user.mobile != null && !TextUtils.equals(phoneNumber, user.mobile)) {
                phoneNumber = user.mobile;
                saveCookie = true;
            }

            if (newsletterSubscribed != user.newsletterSubscribed) {
                newsletterSubscribed = user.newsletterSubscribed;
                saveCookie = true;
            }

            if (user.screenName != null && !StringUtils.equal(screenName, user.screenName)) {
                screenName = user.screenName;
                saveCookie = true;
            }

            if (user.gender != null && userGender != user.gender) {
                userGender = user.gender;
                saveCookie = true;
            }

            if (user.description != null && !StringUtils.equal(userDescription, user.description)) {
                userDescription = user.description;
                saveCookie = true;
            }

            if (user.avatarUrl != null && !StringUtils.equal(avatarUrl, user.avatarUrl)) {
                avatarUrl = user.avatarUrl;
                saveCookie = true;
            }

            if (userVerified != user.userVerified) {
                userVerified = user.userVerified;
                saveCookie = true;
            }

            if (showMyPosts != user.showMyPosts) {
                showMyPosts = user.showMyPosts;
                saveCookie = true;
            }
            // Auth info, account and generated flag are taken on every reply, even null values,
            // without setting saveCookie.
            if (user.newUser != null) {
                userLevel = user.newUser;
            }

            userAuthInfo = user.userAuthInfo;
            currentAccount = user.platformInfo;
            generated = user.generated;

            // On a first login, previous authorized and enabled flags are dropped so only
            // platforms listed by the server come back on; while already logged in, those two
            // flags are kept and only connected and token data are refreshed.
            for (PlatformItem i : loginPlatforms) {
                i.connected = false;
                if (!prevLoginState) {
                    if (i.authorized || i.enabled) {
                        saveCookie = true;
                    }
                    i.authorized = false;
                    i.enabled = false;
                }
                // Platforms are matched by name in the reply's platforms map; a platform missing
                // from the map stays disconnected.
                PlatformItem found = user.platforms.get(i.platformName);
                if (found != null) {
                    i.connected = true;
                    i.startTime = found.startTime;
                    i.endTime = found.endTime;
                    i.accountName = found.accountName;
                    i.accessToken = found.accessToken;
                    i.displayName = found.displayName;
                    // Example: on a fresh login with google in the reply, google becomes
                    // connected, authorized and enabled and saveCookie is set.
                    if (!prevLoginState && (!i.authorized || !i.enabled)) {
                        saveCookie = true;
                        i.authorized = true;
                        i.enabled = true;
                    }
                    // -1 is the value showExpireDialog treats as expired at once.
                    i.lastAccessTime = -1;
                }

            }
            result = true;
            isLoggedIn = true;
            retCode = responseCode;
        }

        // Settings are written only when a tracked value changed, with the whole state written
        // through saveSettings.
        if (saveCookie) {
            saveSettings(context);
        }

        // Listeners get true with the caller's response code on a signed-in reply.
        postLoginResult(result, retCode);
    }

    /**
     * Notify the listeners with login results in current model.
     */
    private void notifyLoginListeners(boolean loggedIn, int retCode) {
        // AppData is told first, then each listener in order, on the calling thread; null entries
        // are skipped.
        AppData.getInstance().onResult(loggedIn, retCode);
        for (AuthResultListener listener : loginListeners) {
            if (listener != null) {
                listener.onResult(loggedIn, retCode);
            }
        }
    }

    /**
     * Maps a fetch error to a result string: 15, 12, 14, 111 and 114 have their own strings, while
     * 18 and any unknown code keep the generic failure string.
     */
    private void showLoginError(int response) {
        int retCode = R.string.ss_states_fail_unknown;
        switch (response) {
            case 15:
                retCode = R.string.ss_states_fail_network_error;
                break;
            case 12:
                retCode = R.string.ss_states_fail_no_connection;
                break;
            case 14:
                retCode = R.string.ss_states_fail_network_timeout;
                break;
            // Session expiry counts as a finished attempt and logs the user out locally before
            // reporting the failure.
            case 105:
                lastLoginCounter = loginCounter;
                retCode = R.string.ss_states_fail_session_expire;
                clearSession(false);
                break;
            case 18:
                break;
            case 111:
                retCode = R.string.ss_states_fail_bind_account;
                break;
            case 114:
                retCode = R.string.bind_account_error_has_connected_to_other_user;
                break;
            default:
                break;
        }

        postLoginResult(false, retCode);
    }

    //endregion

    //region Platform Methods

    public boolean isPlatformLoggedIn(String platform) {
        // Looks only at loginPlatforms and needs both a logged-in session and a non-empty name.
        if (isLoggedIn && !StringUtils.isEmpty(platform)) {
            for (PlatformItem i : this.loginPlatforms) {
                if (i.connected && i.platformName.equals(platform)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive name match against allPlatforms.
     */
    public boolean isKnownPlatform(String target) {
        for (PlatformItem platformItem : this.allPlatforms) {
            if (platformItem.platformName.equals(target)) {
                return true;
            }
        }
        return false;
    }

    //endregion Platform Methods

    //region Login User

    /**
     * If the session is logged in.
     * UI Thread Blocking.
     */
    public boolean isLoggedIn() {
        // Blocks until the stored settings have been loaded.
        waitForInit();
        return isLoggedIn;
    }

    /**
     * Runs the given action.
     */
    public void runAfterAuth(AppCompatActivity activity, String enterFrom, Function0<Unit> onAuth) {
        // The action runs at once on the caller's thread; the activity and enterFrom arguments are
        // not read.
        onAuth.invoke();

    }

    /**
     * Get the avatar url of current user.
     * UI Thread Blocking.
     */
    public String getAvatarUrl() {
        waitForInit();
        return this.avatarUrl;
    }

    /**
     * Listeners are called directly before the new url is stored.
     */
    public void setAvatarUrl(String url) {
        notifyLoginListeners(true, 0);
        this.avatarUrl = url;
    }

    /**
     * Get the user name of current user.
     * UI Thread Blocking.
     */
    public String getUserName() {
        waitForInit();
        return userName;
    }

    /**
     * Blocks until settings are loaded; the stored default is an empty string.
     */
    public String getUserAuthInfo() {
        waitForInit();
        return userAuthInfo;
    }

    /**
     * Get the user description of current user.
     * UI Thread Blocking.
     */
    public String getUserDescription() {
        waitForInit();
        return userDescription;
    }

    /**
     * Get the binding token of current user.
     */
    public String getBindingToken() {
        return bindingToken;
    }

    public void setBindingToken(String bindingTokenInfo) {
        this.bindingToken = bindingTokenInfo;
    }

    /**
     * Returns true whenever display settings report the feature disabled, whatever the stored
     * value.
     */
    public boolean isShowMyPosts() {
        waitForInit();
        // The settings check runs after waitForInit, so this call may block too.
        if (DisplaySettings.getInstance().isFeatureDisabled()) {
            return true;
        }

        return showMyPosts;
    }

    /**
     * Stores the name and notifies listeners with true and 0 on the calling thread; the name is
     * not persisted here.
     */
    public void setUserName(String userName) {
        this.userName = userName;
        notifyLoginListeners(true, 0);
    }

    public void setUserDescription(String desc) {
        this.userDescription = desc;
        notifyLoginListeners(true, 0);
    }

    /**
     * Get the user id of current user.
     * UI Thread Blocking.
     */
    public long getUserId() {
        waitForInit();
        return userId;
    }

    /**
     * Runs once per process; callers hold initLock, which the notifyAll at the end requires.
     */
    public void loadSettings(Context context) {
        if (isInitialized) {
            return;
        }

        // Mode 0 is private mode, the same file saveSettings writes.
        SharedPreferences preference = context.getSharedPreferences("com.ss.spipe_setting", 0);
        isLoggedIn = preference.getBoolean("is_login", false);
        userId = preference.getLong("user_id", 0);
        userName = preference.getString("user_name", "");

        email = preference.getString("email", "");
        emailVerifyStatus = preference.getInt("email_verify_status", 0);
        phoneNumber = preference.getString("phone_number", "");
        showMyPosts = preference.getBoolean("show_my_posts", false);
        userGender = preference.getInt("user_gender_v2", 0);
        screenName = preference.getString("screen_name", "");
        userVerified = preference.getBoolean("user_verified", false);
        avatarUrl = preference.getString("avatar_url", "");
        userDescription = preference.getString("user_description", "");
        userScore = preference.getInt("user_score", 0);
        userAuthInfo = preference.getString("user_auth_info", "");
        // fix an inconsistent login state
        if (isLoggedIn && userId <= 0) {
            isLoggedIn = false;
            userId = 0;
        } else if (!isLoggedIn && userId > 0) {
            userId = 0;
        }

        // Example: a stored is_login true with user_id 0 is read as logged out; a stored id with
        // is_login false is dropped to 0.
        ++loginCounter;

        try {
            HashMap<String, String> usedMap = new HashMap<>();
            // The platform lists are comma-joined names, as saveSettings writes them;
            // expire_platforms is a JSON object of name to last-access time.
            String usedPlatforms = preference.getString("platforms", null);
            String selectedPlatforms = preference.getString("publish_selected_platforms", null);
            String expiredPlatforms = preference.getString("expire_platforms", null);
            JSONObject jsonObject = null;
            if (!StringUtils.isEmpty(expiredPlatforms)) {
                jsonObject = new JSONObject(expiredPlatforms);
            } else {
                jsonObject = new JSONObject();
            }

            // Stored access times are read only inside this branch, so a platform gets one only
            // when the authorized list is not empty; a key not in the JSON leaves the time
            // unchanged.
            if (!StringUtils.isEmpty(usedPlatforms)) {
                String[] platforms = usedPlatforms.split(",");
                if (platforms.length > 0) {
                    for (String i : platforms) {
                        usedMap.put(i, i);
                    }
                    for (PlatformItem j : this.allPlatforms) {
                        if (usedMap.containsKey(j.platformName)) {
                            j.authorized = true;
                        }

                        // optLong falls back to -1 when the value cannot be read as a number.
                        if (!jsonObject.isNull(j.platformName)) {
                            j.lastAccessTime = jsonObject.optLong(j.platformName, -1);
                        }
                    }
                }
            }
            usedMap.clear();

            // A parse error in this block is logged and the rest of the load continues.
            if (!StringUtils.isEmpty(selectedPlatforms)) {
                String[] platforms = selectedPlatforms.split(",");
                if (platforms.length > 0) {
                    for (String i : platforms) {
                        usedMap.put(i, i);
                    }
                    for (PlatformItem j : this.allPlatforms) {
                        if (usedMap.containsKey(j.platformName)) {
                            j.enabled = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug("snssdk", "load selection exception: " + e);
        }

        try {
            HashMap<String, String> usedMap = new HashMap<>();
            // Only the key is used from this map; any listed platform becomes bindable.
            String showedPlatforms = preference.getString("showed_platforms", null);
            if (!StringUtils.isEmpty(showedPlatforms)) {
                String[] platforms = showedPlatforms.split(",");
                if (platforms.length > 0) {
                    for (String i : platforms) {
                        usedMap.put(i, null);
                    }
                    for (PlatformItem j : this.allPlatforms) {
                        if (usedMap.containsKey(j.platformName)) {
                            j.bindable = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug("snssdk", "load showed platform exception: " + e);
        }

        // Connections are never restored from storage; they come back only from the next fetched
        // account.
        for (PlatformItem i : loginPlatforms) {
            i.connected = false;
        }

        if (userId > 0) {
            AppLog.setUserId(userId);
        }

        // Setting the flag and waking waiters must be the last step so no getter reads a
        // half-loaded state.
        isInitialized = true;
        initLock.notifyAll();
    }

    /**
     * Writes the full in-memory state to the same file loadSettings reads, with platform flags
     * folded into comma lists and a JSON map.
     */
    public void saveSettings(Context context) {
        String usedPlatforms = null;
        {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            // Example: facebook and google both connected and authorized give "facebook,google";
            // with none the value is an empty string.
            for (PlatformItem i : allPlatforms) {
                if (i.connected && i.authorized) {
                    if (!first) {
                        sb.append(",");
                    }
                    sb.append(i.platformName);
                    first = false;
                }
            }
            usedPlatforms = sb.toString();
        }

        String defaultSelection = null;
        {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (PlatformItem i : allPlatforms) {
                if (i.connected && i.enabled) {
                    if (!first) {
                        sb.append(",");
                    }
                    sb.append(i.platformName);
                    first = false;
                }
            }
            defaultSelection = sb.toString();
        }

        String showedPlatforms = null;
        {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (PlatformItem i : allPlatforms) {
                if (i.bindable) {
                    if (!first) {
                        sb.append(",");
                    }
                    sb.append(i.platformName);
                    first = false;
                }
            }
            showedPlatforms = sb.toString();
        }

        // Only positive times are written, so -1 values are not stored.
        JSONObject expiredPlatforms = new JSONObject();
        {
            for (PlatformItem i : allPlatforms) {
                if (i.lastAccessTime > 0) {
                    try {
                        expiredPlatforms.put(i.platformName, i.lastAccessTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The "session" key is removed on every save, and the edit is applied through the compat
        // helper.
        SharedPreferences preference = context.getSharedPreferences("com.ss.spipe_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("platforms", usedPlatforms);
        editor.putString("publish_selected_platforms", defaultSelection);
        editor.putString("expire_platforms", expiredPlatforms.toString());
        editor.putString("showed_platforms", showedPlatforms);
        editor.remove("session");
        editor.putBoolean("is_login", isLoggedIn);
        editor.putLong("user_id", userId);
        editor.putString("email", email);
        editor.putInt("email_verify_status", emailVerifyStatus);
        editor.putString("phone_number", phoneNumber);
        editor.putString("user_name", userName);
        editor.putBoolean("show_my_posts", showMyPosts);
        editor.putInt("user_gender_v2", userGender);
        editor.putString("screen_name", screenName);
        editor.putBoolean("user_verified", userVerified);
        editor.putString("avatar_url", avatarUrl);
        editor.putString("user_description", userDescription);
        editor.putInt("user_score", userScore);
        editor.putString("user_auth_info", userAuthInfo);
        SharedPrefsApplier.apply(editor);
    }
    //endregion Login User


    //region AccountWebBridge: the account module's sign-in screens reach this account through it

    @Override
    public void attachView(AuthResultListener view) {
        addLoginListener(view);
    }

    @Override
    public void detachView(AuthResultListener view) {
        removeLoginListener(view);
    }

    @Override
    public boolean isPlatformBound(String plat) {
        return isPlatformLoggedIn(plat);
    }

    @Override
    public boolean canUnbindPlatform(String plat) {
        // Unbinding is offered only when the platform is bound and another one stays connected:
        // with google alone connected the size is 1 and this returns false.
        return isPlatformLoggedIn(plat) && getLoggedInPlatforms().size() > 1;
    }

    @Override
    public PlatformItem[] getPlatforms() {
        return getAllPlatforms();
    }

    /**
     * Always 0.
     */
    @Override
    public int getLoginType() {
        return 0;
    }

    @Override
    public boolean handleAuthResult(Context context, int resultCode, Intent data) {
        return handleAuthCallback(context, resultCode, data);
    }

    @Override
    public boolean handleActivityResult(int requestCode, Intent data) {
        return isConnectSwitchCallback(requestCode, data);
    }

    @Override
    public void notifyPlatformConnected(Context context, PlatformItem platformItem) {
        shareAppUponAuth(context, platformItem);
    }

    /** A provider's token (and secret) signs in, or binds when source is "bind", through the account API. */
    @Override
    public void sendLoginEvent(Context context, EventParams extra, String platform, String accessToken,
                               String accessTokenSecret, String expiresIn, String uid, String source,
                               int isGenerated, String code) {
        // Login runs through the account module with this platform's config entry and the encoded
        // index, and its reply lands in accountCallback.
        lastActionTime = System.currentTimeMillis();
        AccountManager.getInstance().loginWithStats(context, extra,
                AccountConfigProvider.getInstance().getPlatformConfig().get(platform), loginCounter, platform,
                accessToken, accessTokenSecret, expiresIn, uid, encodePlatformIndex(true, platform), source,
                isGenerated, code, accountCallback);
    }

    @Override
    public void setWebView(WebView webView) {
        initWebView(context, webView);
    }

    @Override
    public void initWebView(Context context, WebView webView) {
        // JavaScript is enabled for every web view the account module hands over.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void loadUrl(String url, WebView webView) {
        webView.loadUrl(url);
    }

    @Override
    public void pauseWebView(Context context, WebView webView) {
        webView.onPause();
    }

    @Override
    public void destroyWebView(WebView webView) {
        webView.destroy();
    }

    @Override
    public java.util.Locale getLocale() {
        return com.ss.android.utils.app.AppLocaleResolver.getInstance().getLocale();
    }

    @Override
    public Map<String, String> getHeaders() {
        // No extra headers are supplied; callers receive null.
        return null;
    }

    //endregion AccountWebBridge

    public void shareAppUponAuth(final Context context, PlatformItem output) {
        // The platform is marked bindable and saved before the request, so a failed request does
        // not undo it.
        output.bindable = true;
        saveSettings(context);
        final String url = APP_SHARE_PATH + "?platform=" + output.platformName;
        // Fire-and-forget GET on a low-priority thread; any failure is logged only.
        AbsApiThread thread = new AbsApiThread("ShareAppUponAuth", AbsApiThread.Priority.LOW) {
            @Override
            public void run() {
                try {
                    NetApiClient.getInstance().getPlain(url);
                } catch (Throwable ex) {
                    Logger.warn("snssdk", "app_share exception:" + ex);
                }
            }
        };
        thread.start();
    }


    /** A post was refused because the user is blocked: the account is fetched again so its state is current. */
    public void onUserBlocked(Context context) {
        // Fetches with the current account's platform, like refreshAccount(context).
        refreshAccount(context);
    }

    /** Shows the server's notice to a blocked user. */
    public void showBlockedNotice(String message, Context context) {
        // Nothing shows for an empty message or a page that is no longer alive.
        if (StringUtils.isEmpty(message) || !PageUtils.isPageAlive(context)) {
            return;
        }
        AlertDialog.Builder builder = ViewUtils.createAlertDialogBuilder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm, null);
        builder.show();
    }

    /**
     * Shows at most one dialog, for the first platform in allPlatforms that is in the given comma
     * list and expired; OK launches that platform's auth, Cancel stamps its access time with now
     * in memory.
     */
    public void showExpireDialog(String usedPlatforms, final Context context) {
        if (StringUtils.isEmpty(usedPlatforms) || context == null) {
            return;
        }
        String[] platformNames = usedPlatforms.split(",");

        for (PlatformItem i : allPlatforms) {
            boolean expired = false;
            for (String j : platformNames) {
                if (i.platformName.equals(j)) {
                    // Expired means never stamped (-1) or older than 15 * 24 * 3600000 =
                    // 1,296,000,000 ms, that is 15 days; for example, a time from 16 days ago
                    // qualifies.
                    if (i.lastAccessTime == -1 || System.currentTimeMillis() - i.lastAccessTime > 15 * 24 * 3600000L) {
                        expired = true;
                        pendingPlatform = i;
                    }

                    if (expired) {
                        break;
                    }
                }
            }

            // Platforms that are not expired are skipped; the page check returns before any dialog
            // when the page is gone.
            if (!expired || this.context == null) {
                continue;
            }

            if (!PageUtils.isPageAlive(context)) {
                return;
            }
            String title = this.context.getString(i.titleRes);

            AlertDialog.Builder builder = ViewUtils.createAlertDialogBuilder(context);
            builder.setPositiveButton(R.string.expire_platform_dlg_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The page is checked again on click because the dialog can outlive it.
                    if (!PageUtils.isPageAlive(context)) {
                        return;
                    }
                    dialog.dismiss();
                    if (pendingPlatform != null) {
                        AccountManager.getInstance().launch(context, pendingPlatform.platformName, (Bundle) null);
                    }
                    pendingPlatform = null;
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!PageUtils.isPageAlive(context)) {
                        return;
                    }
                    dialog.dismiss();
                    // Cancel stamps the time in memory only, which keeps this platform out of the
                    // next check during this process.
                    if (pendingPlatform != null) {
                        pendingPlatform.lastAccessTime = System.currentTimeMillis();
                    }
                    pendingPlatform = null;
                }
            });
            builder.setMessage(String.format(context.getString(R.string.expire_platform_dlg_content), title));
            builder.show();
            break;
        }
    }

    /**
     * Shows the dialog for a failed account binding.
     */
    public static void showBindAccountError(final Activity activity) {
        // Skipped for a null or finishing activity; the positive button only dismisses.
        if (null != activity && !activity.isFinishing()) {
            AlertDialog.Builder builder = ViewUtils.createAlertDialogBuilder(activity);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.ss_states_fail_bind_account);
            builder.setPositiveButton(activity.getString(R.string.label_known), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // nothing to do
                }
            });
            builder.setNegativeButton(activity.getString(R.string.label_need_help), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The help button opens the feedback page with these fixed bundle values plus
                    // the activity's event parameters.
                    Bundle bundle = new Bundle();
                    bundle.putString("key_appkey", "article-pagenewark-android");
                    bundle.putInt("tab_name", 2);
                    bundle.putString("anchor", "faq-76");
                    EventParamUtils.putEventParamKey(bundle, activity);
                    FeedRepository.getInstance().jumpToFeedBackPage(activity, bundle);
                }
            });
            builder.show();
        }
    }

    /**
     * Fills the template stored under cellRef in the JSON map by replacing each placeholder with
     * params[name]. Example: "Read {title:5}" with title "Hello world" gives "Read Hello..."; an
     * empty template gives "".
     */
    public static String formatShareTemplate(String cellRef, String shareTemplate, Map<String, String> params) {
        final StringBuilder result = new StringBuilder();
        if (StringUtils.isEmpty(shareTemplate)) {
            return result.toString();
        }

        try {
            JSONObject jsonObject = new JSONObject(shareTemplate);
            String rawTemplate = jsonObject.optString(cellRef);
            // An empty cellRef skips the template and returns the share_url parameter as is.
            if (cellRef.equals("")) {
                return params.get("share_url");
            }
            // index marks the end of the last match, so the text between placeholders is copied in
            // order.
            Matcher m = PLACEHOLDER_PATTERN.matcher(rawTemplate);

            int index = 0;
            while (m.find()) {
                // Looks the value up by the placeholder name in group 1.
                String replace = params.get(m.group(1));

                String limitStr = m.group(4);
                // A limit that does not parse, such as "1_2", leaves the value whole; a value
                // shorter than the limit is kept without "...".
                if (!StringUtils.isEmpty(limitStr)) {
                    boolean truncated = false;
                    int limit = 0;
                    int length = replace.length();
                    try {
                        limit = Integer.parseInt(limitStr);
                        truncated = length > limit;
                        if (truncated) {
                            length = limit;
                        }
                    } catch (Exception e) {
                        // not a number: keep the whole value
                    }

                    // The cut keeps the first limit characters: with limit 5, "Hello world"
                    // becomes "Hello...".
                    replace = replace.substring(0, length) + (truncated ? "..." : "");
                }

                result.append(rawTemplate.substring(index, m.start()));
                result.append(replace);
                index = m.end();
            }

            // Appends the text after the last placeholder; any exception is logged and the text
            // built so far is returned.
            result.append(rawTemplate.substring(index, rawTemplate.length()));
        } catch (Exception e) {
            Logger.debug("snssdk", "get share template error:" + e);
        }

        return result.toString();
    }

    @Override
    public void onResult(boolean result, int errorCode) {
        // Runs for every result posted to listeners; isLoggedIn can block until settings are
        // loaded, and the cache key becomes the user id as a string, "0" when logged out.
        AppSettings.getInstance().setLoggedIn(isLoggedIn());
        CacheManager.getInstance().switchKey(String.valueOf(getUserId()));
    }

    @Override
    public void login(Context context, String email, String pw, EmailLoginTask.EmailLoginCallback callback) {
        loginWithEmail(context, email, pw, callback);
    }

    @Override
    public void saveEmail(String email) {
        setLatestLoggedEmail(email);
    }

    @Override
    public String getSavedEmail() {
        return getLatestLoggedEmail();
    }

    /**
     * set the email used to latest login
     */
    public void setLatestLoggedEmail(String email) {
        // Kept in the same preferences file under a key saveSettings does not write, and written
        // asynchronously with apply.
        SharedPreferences preference = context.getSharedPreferences("com.ss.spipe_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editer = preference.edit();

        editer.putString("latest_logged_email", email).apply();
    }

    /**
     * get the email used to login last time
     */
    public String getLatestLoggedEmail() {
        SharedPreferences preference = context.getSharedPreferences("com.ss.spipe_setting", Context.MODE_PRIVATE);
        return preference.getString("latest_logged_email", "");
    }

    /**
     * Returns 0 unless isNewPlatform is true and the name is in allPlatforms; otherwise the low
     * four bits of its position plus the 0x80 bit.
     */
    private int encodePlatformIndex(boolean isNewPlatform, String platform) {
        int id = 0;
        if (isNewPlatform && !StringUtils.isEmpty(platform)) {
            int index = -1;
            for (int i = 0; i < allPlatforms.length; ++i) {
                if (allPlatforms[i].platformName.equals(platform)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                // Example: "facebook" at position 0 gives 0x80 = 128; the 0x0F mask keeps
                // positions up to 15.
                id = (index & 0x0F) | 0x80;
            }
        }

        return id;
    }
}
