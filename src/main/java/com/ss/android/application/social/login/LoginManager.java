package com.ss.android.application.social.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class LoginManager {
    /**
     * Volatile for safe publication under double-checked locking.
     */
    private static volatile LoginManager instance = null;

    /**
     * Get singleton instance of {@link LoginManager}
     * @return the singleton instance
     */
    public static LoginManager getInstance() {
        if (null == instance) {
            synchronized (LoginManager.class) {
                if (null == instance) {
                    // Only the disabled implementation is ever created here.
                    instance = new DisabledLoginManager();
                }
            }
        }
        return instance;
    }

    public static boolean isSupported() {
        // Always false; login through this class is reported as not supported.
        return false;
    }

    /**
     * Initialize login functionalities.
     * @param context context instance
     */
    public abstract void init(Context context);

    /**
     * Whether this manager is in an enabled state.
     * @return whether enabled
     */
    public abstract boolean isEnabled();

    /**
     * Begin login
     * @param activity the instance of calling Activity/Fragment
     * @param requestCode the request code to be recognized in onActivityResult
     * @param callback the callback to receive login result and/or status
     * @return successfully invoked or not
     */
    public abstract boolean login(Activity activity, int requestCode, LoginCallback callback);

    /**
     * Execute the operations on Activity.onActivityResult()
     * @param requestCode Activity.onActivityResult()
     * @param resultCode Activity.onActivityResult()
     * @param data Activity.onActivityResult()
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Ends the signed-in session.
     */
    public abstract void logout();

    public interface LoginCallback {
        void onResult(@NonNull LoginResult result);
    }

    /**
     * Immutable result; user and message may be null.
     */
    public static class LoginResult {

        /**
         * State of login.
         */
        public final int code;
        /**
         * Basic information of current logged in user.
         */
        @Nullable public final UserInfo user;
        @Nullable public final String message;

        public LoginResult(int code, @Nullable UserInfo user, @Nullable String message) {
            this.code = code;
            this.user = user;
            this.message = message;
        }

        public static class UserInfo {
            public String userId;
            public String screenName;
            public long expiryTime;
        }
    }

    private static class DisabledLoginManager extends LoginManager {

        @Override
        public void init(Context context) {

        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean login(Activity activity, int requestCode, LoginCallback callback) {
            // Reports code 3 with no user or message synchronously, before login returns. A null
            // callback would throw here.
            callback.onResult(new LoginResult(3, null, null));
            // False tells the caller that no login flow was started.
            return false;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void logout() {

        }
    }
}
