/*
 * Event listener that sends both login and logout events to SocialEventLogger.logLoginResult,
 * passing the context, platform and user id unchanged.
 */
package com.ss.android.application.social.bridge;

import android.content.Context;

import com.ss.android.application.social.account.config.AccountEventListener;
import com.ss.android.application.social.utils.SocialEventLogger;

public class AccountUtilsBridge implements AccountEventListener {

  @Override
  public void onLogin(Context context, String authPlatform, String authUserId) {
    SocialEventLogger.logLoginResult(context, authPlatform, authUserId);
  }

  @Override
  public void onLogout(Context context, String authPlatform, String authUserId) {
    SocialEventLogger.logLoginResult(context, authPlatform, authUserId);

  }
}
