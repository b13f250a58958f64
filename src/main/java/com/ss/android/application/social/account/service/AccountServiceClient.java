/*
 * Account service extended with bind and unbind operations that each take a context and two
 * strings.
 */
package com.ss.android.application.social.account.service;

import android.content.Context;

import com.ss.android.application.social.account.core.AccountService;

public interface AccountServiceClient extends AccountService {
    void bind(Context context, String s, String s1);

    void unbind(Context context, String s, String s1);
}
