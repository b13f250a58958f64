// Stand-in for the Firebase Analytics SDK (not served by Maven Central): keeps the user id it is given and logs it.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics {
    private static volatile FirebaseAnalytics instance;

    private volatile String userId;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    instance = new FirebaseAnalytics();
                }
            }
        }
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
        Log.i("FirebaseAnalytics", "user id " + id);
    }
}
