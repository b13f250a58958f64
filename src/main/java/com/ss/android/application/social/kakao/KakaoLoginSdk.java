/*
 * Declares the Kakao login API that callers program against. It also holds the lazily created
 * singleton, which is always a KakaoLoginHandler, plus the callback interface and result type.
 * Callers get the instance, call login, and forward their activity results to
 * handleActivityResult.
 */
package com.ss.android.application.social.kakao;

import android.app.Activity;
import android.content.Intent;

/**
 * Kakao SDK登录API接口
 */
public abstract class KakaoLoginSdk {
  private static volatile KakaoLoginSdk instance;

  /**
   * 获取单例
   */
  public static KakaoLoginSdk getInstance() {
    // Double-checked locking: the volatile field makes every thread see a fully built instance,
    // and the lock ensures only one is created.
    if (instance == null) {
      synchronized (KakaoLoginSdk.class) {
        if (instance == null) {
          instance = new KakaoLoginHandler();
        }
      }
    }
    return instance;
  }

  /**
   * 登录回调代码
   */
  public interface KakaoLoginCallback {
    void onResult(KakaoLoginResult result);
  }

  /**
   * Kakao登录结果结构体
   */
  public static class KakaoLoginResult {
    /**
     * 1 means success with accessToken set and errorMessage null; 2 (cancelled) and 3 (error)
     * carry errorMessage and a null token.
     */
    public final int resultCode;
    public final String accessToken;
    public final String errorMessage;

    public KakaoLoginResult(int resultCode, String accessToken, String errorMessage) {
      this.resultCode = resultCode;
      this.accessToken = accessToken;
      this.errorMessage = errorMessage;
    }
  }

  /**
   * Kakao登录接口
   */
  public abstract boolean login(Activity activity, KakaoLoginCallback callback);

  public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
