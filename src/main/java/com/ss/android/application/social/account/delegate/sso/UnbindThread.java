/*
 * Background request that unbinds through the SSO handler and reports the outcome to the given
 * Handler. On success it sends message 1019 with userId as obj. Otherwise it sends 1020 with
 * userId and an error code in arg1: 105, 22, the default 18 for an empty or unmatched answer, or a
 * code mapped from any thrown exception.
 */
package com.ss.android.application.social.account.delegate.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;

import org.json.JSONObject;

public class UnbindThread extends AbsApiThread {

  Context appContext;
  Handler handler;
  String userId;

  public UnbindThread(Context context, Handler handler, String userId) {
    // Only the application context is kept; it is used to map exceptions to error codes.
    appContext = context.getApplicationContext();
    this.handler = handler;
    this.userId = userId;
  }

  @Override
  public void run() {
    int errorCode;
    try {
      String url = SsoUrlConfig.getInstance().getUnbindUrl(userId);
      Logger.debug("UnbindThread", "logout " + url);
      // With no SSO handler registered, this returns "", which ends as failure code 18.
      String content = SsoHandlerBusiness.getInstance().executeGet(url);
      // Failure code used when the response is empty or not matched below
      errorCode = 18;
      if (content != null && content.length() != 0) {
        JSONObject json = new JSONObject(content);
        if (isSessionExpired(json)) {
          errorCode = 105;
        } else if (isApiSuccess(json)) {
          Message msg = handler.obtainMessage(1019, userId);
          handler.sendMessage(msg);
          // Returning here skips the failure message below.
          return;
        } else {
          if (isDisconnectLastConnectError(json)) {
            errorCode = 22;
          }
          Logger.warn("UnbindThread", "unbind fail: " + content);
        }
      }
    } catch (Throwable t) {
      // Catching Throwable also covers malformed JSON from new JSONObject, so a bad answer is
      // reported through 1020 and does not end the thread with an exception.
      errorCode = NetworkServiceHelper.mapExceptionToErrorType(appContext, t);
    }
    Message msg = handler.obtainMessage(1020, userId);
    msg.arg1 = errorCode;
    handler.sendMessage(msg);
  }

  /**
   * An error answer whose data names "disconnect_last_connect": the platform is the account's only
   * sign-in and may not be unbound.
   */
  private static boolean isDisconnectLastConnectError(JSONObject json) {
    JSONObject data = json.optJSONObject("data");
    return data != null && "disconnect_last_connect".equals(data.optString("name"));
  }
}
