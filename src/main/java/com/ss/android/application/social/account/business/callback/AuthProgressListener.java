package com.ss.android.application.social.account.business.callback;

import com.ss.android.application.social.account.business.api.UserInfo;

/**
 * Callback for an auth flow that reports progress before a final user result.
 */
public interface AuthProgressListener {

    void onSuccess(UserInfo userInfo2, int p1, int p2);

    void onProgress(int p1, int p2);
}
