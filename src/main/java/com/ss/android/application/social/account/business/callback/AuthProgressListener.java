/*
 * Receives a finished authorization's user info, new platform and request type, plus intermediate
 * status updates.
 */
package com.ss.android.application.social.account.business.callback;

import com.ss.android.application.social.account.business.api.UserInfo;

public interface AuthProgressListener {

    void onSuccess(UserInfo userInfo, int newPlatform, int requestType);

    void onProgress(int status, int requestType);
}
