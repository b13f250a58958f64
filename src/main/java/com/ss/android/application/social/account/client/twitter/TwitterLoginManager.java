package com.ss.android.application.social.account.client.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ss.android.framework.threadpool.ThreadPools;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Manager class for Twitter login
 *
 */
public class TwitterLoginManager {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile TwitterLoginManager instance = null;
    private TwitterAuthClient loginHandler;

    /**
     * Constructor is deliberately intended to be private
     */
    private TwitterLoginManager() {
        // The SDK is set up once, when the singleton is first created, using the account client's
        // context and credentials.
        initTwitterSdk(TwitterAccountClient.getInstance().getContext());
    }

    /**
     * Get singleton instance of {@link TwitterLoginManager}
     * @return the singleton instance
     */
    public static TwitterLoginManager getInstance() {
        // First check skips the lock once the instance exists; the second check inside the lock
        // stops two threads that both saw null from each building one.
        if (null == instance) {
            synchronized (TwitterLoginManager.class) {
                if (null == instance) {
                    instance = new TwitterLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Setup the basic configuration of TwitterSDK
     * @param context the {@link Context} instance
     */
    private void initTwitterSdk(Context context) {
        // Key and secret come from whatever TwitterConfig service the account client resolves.
        TwitterAuthConfig authConfig = new TwitterAuthConfig(
                TwitterAccountClient.getInstance().getConsumerKey(),
                TwitterAccountClient.getInstance().getConsumerSecret());

        com.twitter.sdk.android.core.TwitterConfig config = new com.twitter.sdk.android.core.TwitterConfig.Builder(
                context).twitterAuthConfig(authConfig).executorService(ThreadPools.getExecutor()).debug(false).build();
        // Global SDK setup; it runs only from the constructor, so at most once per process through
        // this manager.
        Twitter.initialize(config);
    }

    /**
     * Begin login
     * @param activity the instance of calling Activity/Fragment
     * @param callback the callback to receive login result and/or status
     */
    public void login(Activity activity, Callback<TwitterSession> callback) {
        // A null activity or callback is ignored silently, so the caller gets no result at all.
        if (null == activity || null == callback) {
            return;
        }
        // A fresh client per login; results are routed only to the latest one.
        loginHandler = new TwitterAuthClient();
        loginHandler.authorize(activity, callback);
    }

    /**
     * Execute the operations on Activity.onActivityResult()
     * @param requestCode Activity.onActivityResult()
     * @param resultCode Activity.onActivityResult()
     * @param data Activity.onActivityResult()
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, and so is everything before the first
        // login, when there is no client to receive them.
        if (requestCode != getRequestCode() || loginHandler == null) {
            return;
        }
        loginHandler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Get the request code for twitter login,
     * for callback operation on Activity.onActivityResult()
     * @return the request code for twitter login
     */
    public int getRequestCode() {
        // Returns 0 until login has run once, because the code comes from the auth client.
        return (loginHandler == null) ? 0 : loginHandler.getRequestCode();
    }
}
