// Stand-in for the Kakao sign-in SDK: Kakao sign-in can't be had here, so open() reports failure to the callbacks.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.auth.authorization.accesstoken.AccessToken;
import com.kakao.util.exception.KakaoException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {
    private static final Session CURRENT = new Session();
    private final List<ISessionCallback> callbacks = new CopyOnWriteArrayList<>();
    private final AuthCodeManager authCodeManager = new AuthCodeManager();

    public static Session getCurrentSession() {
        return CURRENT;
    }

    public void addCallback(ISessionCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    public void close() {
    }

    public void open(AuthType authType, Activity activity) {
        KakaoException failure = new KakaoException("Kakao sign-in is not available");
        for (ISessionCallback callback : callbacks) {
            callback.onSessionOpenFailed(failure);
        }
    }

    public AccessToken getTokenInfo() {
        return null;
    }

    public AuthCodeManager getAuthCodeManager() {
        return authCodeManager;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
