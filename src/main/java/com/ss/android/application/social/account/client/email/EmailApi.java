/*
 * Contract for email sign-in as an account service: login reports its outcome through
 * EmailLoginCallback, while saveEmail and getSavedEmail keep a remembered address.
 */
package com.ss.android.application.social.account.client.email;

import android.content.Context;

import com.ss.android.application.social.account.core.AccountService;
import com.ss.android.application.social.account.client.email.view.EmailLoginTask.EmailLoginCallback;

public interface EmailApi extends AccountService {
    void login(Context context, String email, String pw, EmailLoginCallback callback);

    void saveEmail(String email);

    String getSavedEmail();
}
