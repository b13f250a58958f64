/*
 * Holds one lazily created instance that sets up the Twitter SDK with the keys and executor
 * supplied by ShareManager. login starts authorization through a new TwitterAuthClient and keeps
 * it. onActivityResult forwards a result only when its request code matches that client, so login
 * must come before the result arrives. isLoggedIn checks for an active Twitter session, but only
 * for two channel values.
 */
package com.ss.android.application.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ss.android.application.article.share.action.ShareManager;
import com.ss.android.framework.threadpool.ThreadPools;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterLoginManager {

    private static volatile TwitterLoginManager instance;
    private TwitterAuthClient authHandler;

    private TwitterLoginManager(){
        setUpTwitter(ShareManager.application);
    }

    public static TwitterLoginManager getInstance() {
        // Double-checked locking on the volatile field creates the instance, and so initializes
        // Twitter, only once across threads.
        if (instance == null) {
            synchronized (TwitterLoginManager.class) {
                if (instance == null)
                    instance = new TwitterLoginManager();
            }
        }

        return instance;
    }

    private void setUpTwitter(Context context) {
        Twitter.initialize(new TwitterConfig.Builder(context)
                .twitterAuthConfig(new TwitterAuthConfig(
                        ShareManager.getInstance().getTwitterConsumerKey(),
                        ShareManager.getInstance().getTwitterConsumerSecret()))
                .executorService(ThreadPools.getDefaultExecutor())
                .debug(false)
                .build());
    }

    public void login(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null || callback == null) {
            return;
        }

        // Each login replaces the previous client, so later results are matched against the newest
        // client's request code.
        authHandler = new TwitterAuthClient();
        authHandler.authorize(activity, callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before any login, getRequestCode gives 0, and the null check still drops a result
        // carrying request code 0.
        if (requestCode != getRequestCode() || authHandler == null) {
            return;
        }

        authHandler.onActivityResult(requestCode, resultCode, data);
    }

    public int getRequestCode() {
        return authHandler == null ? 0 : authHandler.getRequestCode();
    }

    public boolean isLoggedIn() {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        // 仅在配置值为 1 或 2 时才认为可能已登录
        int type = ShareManager.getInstance().getChannelId();
        if (type == 1 || type == 2) {
            return session != null;
        }
        return false;
    }
}
