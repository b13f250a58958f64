/*
 * Lazily built singleton holding the account API URLs. Each path is built once, when the instance
 * is constructed, from AccountConfigProvider's API namespace and SsoHandlerBusiness.buildApiUrl
 * (buildMediaUrl for the upload URL). Since the fields are final, a namespace or SsoHandler
 * registered after the first getInstance call does not change them. The login and unbind getters
 * add query parameters on each call.
 */
package com.ss.android.application.social.account.delegate.sso;

import android.net.Uri;

import com.ss.android.application.social.account.service.AccountConfigProvider;

public class SsoUrlConfig {

  /**
   * Volatile together with the double-checked lock in getInstance, so other threads see a fully
   * built instance.
   */
  private static volatile SsoUrlConfig instance;

  private final String ssoCallbackPath = buildUrl(
          "/api/" + AccountConfigProvider.getInstance().getApiNamespace() + "/auth/sso_callback");
  private final String userInfoPath = buildUrl(
          "/api/" + AccountConfigProvider.getInstance().getApiNamespace() + "/auth/get_user_info");
  private final String accountInfoPath = buildUrl(
          "/passport/account/info/");
  private final String loginPath = buildUrl(
          "/api/" + AccountConfigProvider.getInstance().getApiNamespace() + "/auth/login");
  private final String unbindPath = buildUrl(
          "/api/" + AccountConfigProvider.getInstance().getApiNamespace() + "/auth/unbind");
  private final String emailLoginPath = buildUrl(
          "/api/" + AccountConfigProvider.getInstance().getApiNamespace() + "/login/email");
  private final String resetPasswordPath = buildUrl(
          "/api/" + AccountConfigProvider.getInstance().getApiNamespace() + "/login/reset_password");
  private final String updateUserInfoPath = buildUrl(
          "/api/" + AccountConfigProvider.getInstance().getApiNamespace() + "/auth/update_user_info");

  public final String uploadImageUrl = buildSsoUrl(
          "/api/" + AccountConfigProvider.getInstance().getApiNamespace() + "/image/upload");
  public final String recallUserUrl = buildUrl("/passport/i18n/auth/recall_user");

  public static SsoUrlConfig getInstance() {
    if (instance == null) {
      synchronized (SsoUrlConfig.class) {
        if (instance == null) {
          instance = new SsoUrlConfig();
        }
      }
    }
    return instance;
  }

  private SsoUrlConfig() {
  }

  public String getCallbackUrl() {
    return ssoCallbackPath;
  }

  public String getUserInfoUrl() {
    // Chosen on each call: a non-null passport config gives the /passport/account/info/ URL,
    // otherwise the namespaced get_user_info URL.
    if (AccountConfigProvider.getInstance().getPassportConfig() != null) {
      return accountInfoPath;
    } else {
      return userInfoPath;
    }
  }

  public String getLoginUrl(String platform) {
    StringBuilder sb = new StringBuilder(loginPath);
    // Example: platform "google" gives loginPath + "?platform=google&mid=1", and then the SSO
    // handler appends its common parameters; Uri.encode escapes characters such as spaces or '&'
    // in the platform.
    sb.append("?platform=").append(Uri.encode(platform)).append("&mid=1");

    sb = SsoHandlerBusiness.getInstance().appendCommonParams(sb);
    return sb.toString();
  }

  public String getUnbindUrl(String platform) {
    // Unlike getLoginUrl, no common parameters are appended here.
    return unbindPath + "?platform=" + Uri.encode(platform);
  }

  public String getEmailLoginUrl() {
    return emailLoginPath;
  }

  public String getUpdateUserInfoUrl() {
    return updateUserInfoPath;
  }

  public String getUploadImageUrl() { return uploadImageUrl;}

  private String buildSsoUrl(String appUrl) {
    return SsoHandlerBusiness.getInstance().buildMediaUrl(appUrl);
  }

  private String buildUrl(String appUrl) {
    return SsoHandlerBusiness.getInstance().buildApiUrl(appUrl);
  }
}
