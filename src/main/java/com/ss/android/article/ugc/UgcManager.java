package com.ss.android.article.ugc;

import org.json.JSONObject;

import java.util.Map;

import com.ss.android.article.ugc.event.UgcMusicListener;
import com.ss.android.common.applog.AppLog;
import com.ss.android.article.ugc.hint.FullScreenHint;
import com.ss.android.article.ugc.service.LoginCallback;
import com.ss.android.article.ugc.service.LoginParams;
import com.ss.android.article.ugc.service.UgcAccountService;
import com.ss.android.article.ugc.service.UgcFeedNotifier;
import com.ss.android.article.ugc.service.UgcFullScreenHint;
import com.ss.android.article.ugc.service.UgcPublishService;

import android.app.Activity;

/**
 * The video maker's (UGC) settings and services, one instance for the app.
 */
public class UgcManager {

    /**
     * Built eagerly when the class loads, so getInstance needs no locking and always returns this
     * one instance.
     */
    private static final UgcManager INSTANCE = new UgcManager();

    /** The slide hint of the cut screen shows on the first three full-screen switches. */
    private final FullScreenHint fullScreenHint = new FullScreenHint(null, 3);

    /** The video maker's events go to the app log. */
    private final UgcMusicListener musicListener = new UgcMusicListener() {
        @Override
        public void logEvent(String event, Map<String, Object> params) {
            // A null params map is passed on as null, not as an empty JSON object.
            AppLog.onEvent(null, event, params == null ? null : new JSONObject(params));
        }
    };

    /** The video editor's settings. */
    private final UgcFullScreenHint config = new UgcFullScreenHint();

    /**
     * The video maker posts without a sign-in host (sign-in services are not rebuilt): the user
     * counts as signed in.
     */
    private final UgcAccountService accountService = new UgcAccountService() {
        @Override
        public boolean isLogin() {
            return true;
        }

        @Override
        public void login(LoginCallback callback, Activity activity, LoginParams params) {
            // Answers at once with what isLogin gives, so the callback always hears true; callback
            // must not be null.
            callback.onLoginResult(isLogin());
        }
    };

    /** The feed to refresh after a publish; no feed registers one in this version. */
    private UgcFeedNotifier feedNotifier;

    public static UgcManager getInstance() {
        return INSTANCE;
    }

    public FullScreenHint getFullScreenHint() {
        return fullScreenHint;
    }

    public UgcMusicListener getMusicListener() {
        return musicListener;
    }

    public UgcFullScreenHint getConfig() {
        return config;
    }

    public UgcAccountService getAccountService() {
        return accountService;
    }

    public LoginParams getLoginParams() {
        // A new LoginParams on each call; the account service receives the source tag video_edit.
        return new LoginParams("video_edit");
    }

    /** No title review server is configured: the editor goes on publishing without the check. */
    public UgcPublishService getPublishService() {
        return null;
    }

    public UgcFeedNotifier getFeedNotifier() {
        // May be null; callers check before calling onVideoPublished.
        return feedNotifier;
    }
}
