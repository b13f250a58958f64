/*
 * Runs the programmatic login flow without the picker dialog. login sets up the SDK if needed,
 * closes the shared current session to drop any cached login, registers a callback and starts
 * KakaoTalk authorization directly. The host activity must forward its onActivityResult to
 * handleActivityResult so the session can finish. The callback then turns the outcome into result
 * code 1, 2 or 3 and hands it to the KakaoLoginCallback stored by the latest login call.
 */
package com.ss.android.application.social.kakao;

import android.app.Activity;
import android.content.Intent;

import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.auth.authorization.accesstoken.AccessToken;
import com.kakao.util.exception.KakaoException;

public class KakaoLoginHandler extends KakaoLoginSdk {
  private static final String LOG_TAG = "b";

  private KakaoLoginCallback callback;
  private Session session;

  /**
   * 授权回调: 结果码 1 成功, 2 用户取消, 3 其它错误
   */
  private final ISessionCallback sessionCallback = new ISessionCallback() {
    @Override public void onSessionOpened() {
      // 在session opened状态下获取access token
      if (session != null) {
        AccessToken tokenInfo = session.getTokenInfo();
        if (tokenInfo != null) {
          // Success is reported only when a token exists; if the session opens with no token info,
          // the caller gets no result at all.
          callback.onResult(
              new KakaoLoginResult(1, tokenInfo.getAccessToken(), null));
        }
      }
    }

    @Override public void onSessionOpenFailed(KakaoException e) {
      // 登录出错
      callback.onResult(new KakaoLoginResult(e.isCancledOperation() ? 2 : 3, null, e.getMessage()));
    }
  };

  /**
   * 登录入口
   */
  @Override
  public boolean login(Activity activity, KakaoLoginCallback callback) {
    // Kakao SDK初始化
    if (KakaoSDK.getAdapter() == null) {
      KakaoSDK.init(new KakaoSdkAdapter(activity.getApplicationContext()));
    }
    this.callback = callback;
    // Get the session instance.
    session = Session.getCurrentSession();
    // 清除Session缓存
    session.close();
    session.addCallback(sessionCallback);
    // 直接以KakaoTalk方式登录
    LoginDialogHelper dialogHelper = new LoginDialogHelper(activity);
    // Skips getAuthTypes and the dialog, so KakaoTalk is requested even when the session config
    // would not list it. The helper's context must be the activity, because its login casts the
    // context to Activity.
    dialogHelper.login(AuthType.KAKAO_TALK);
    return false;
  }

  /**
   * 授权界面返回数据
   */
  @Override
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    // Returns true only when the session consumed this result; then the session callback above
    // delivers the outcome.
    return Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
  }
}
