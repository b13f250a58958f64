package com.ss.android.article.ugc.service;

import android.app.Activity;

/** The account the video maker posts with. */
public interface UgcAccountService {

    boolean isLogin();

    /** Signs the user in if needed, then tells the callback whether the user is signed in. */
    void login(LoginCallback callback, Activity activity, LoginParams params);
}
