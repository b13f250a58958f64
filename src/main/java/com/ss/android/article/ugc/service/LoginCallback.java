package com.ss.android.article.ugc.service;

/** Told whether the user is signed in once the video maker's sign-in step ends. */
public interface LoginCallback {
    void onLoginResult(boolean loggedIn);
}
