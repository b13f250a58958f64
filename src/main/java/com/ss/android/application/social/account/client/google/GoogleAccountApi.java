/*
 * Account service providing the token for Google sign-in options, plus a configure hook.
 */
package com.ss.android.application.social.account.client.google;

import android.content.Context;

import com.ss.android.application.social.account.core.AccountService;

public interface GoogleAccountApi extends AccountService {

  String getToken();

  void configure(Context context,String name);
}
