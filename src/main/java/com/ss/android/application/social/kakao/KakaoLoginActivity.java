/*
 * Runs a Kakao login screen. It sets up the Kakao SDK if no adapter exists yet and registers a
 * callback on the shared current session in onCreate, which onDestroy removes. Each resume builds
 * and shows a fresh login-method dialog, and each pause dismisses it. Picking a method opens the
 * session, and the authorization result comes back through onActivityResult to the session, which
 * then fires the callback. The callback here only logs; it passes no token or error on to other
 * code.
 */
package com.ss.android.application.social.kakao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bv.android.sdk.social.kakao.R;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.auth.authorization.accesstoken.AccessToken;
import com.kakao.util.exception.KakaoException;

/**
 * 显示Kakao登录界面的Activity.
 */
public class KakaoLoginActivity extends Activity {

  private Dialog dialog;
  private Session session;
  private LoginDialogHelper dialogHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Kakao SDK初始化
    if (KakaoSDK.getAdapter() == null) {
      // The adapter check makes setup run once per process, so it is skipped when an earlier
      // caller, such as the login handler, already did it.
      KakaoSDK.init(new KakaoSdkAdapter(getApplicationContext()));
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.kakao_login_activity);
    // Get the session instance.
    session = Session.getCurrentSession();
    // Registered here and removed in onDestroy, so each activity instance adds exactly one
    // callback for its lifetime.
    session.addCallback(sessionCallback);
  }

  @Override protected void onResume() {
    super.onResume();
    // 显示Kakao授权界面
    dialogHelper = new LoginDialogHelper(this);
    // A new helper and dialog are built on every resume because onPause dismisses the old one.
    // Returning from the Kakao authorization screen therefore shows a freshly built picker.
    dialog = dialogHelper.createLoginDialog();
    dialog.show();
  }

  @Override protected void onPause() {
    super.onPause();
    // Activity跳转到其它界面则不需要显示授权界面
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  /**
   * 授权回调
   */
  private final ISessionCallback sessionCallback = new ISessionCallback() {
    @Override public void onSessionOpened() {
      Log.e("KakaoLogin", "onSessionOpened");
      // 在session opened状态下获取access token
      if (session != null) {
        // The token is only checked for presence and logged; nothing reads its value.
        AccessToken tokenInfo = session.getTokenInfo();
        if (tokenInfo != null) {
          Log.e("KakaoLogin", "access token received");
        }
      }
    }

    @Override public void onSessionOpenFailed(KakaoException e) {
      Log.e("KakaoLogin", "onSessionOpenFailed");
      // 登录出错
    }
  };

  @Override protected void onDestroy() {
    super.onDestroy();

    if (session != null) {
      // Removes only this activity's registration; the process-wide current session stays open.
      session.removeCallback(sessionCallback);
    }
  }

  /**
   * Kakao授权界面返回数据
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The session consumes results of its own authorization requests and returns true for them;
    // any other request code falls through to the default handling.
    if (!Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
}
