/*
 * Process-wide client for the line provider: createService returns an empty LineAccountApi, and
 * findService takes one from AccountConfigProvider. Its lifecycle hooks drive the LoginManager
 * from the login package, not the Facebook SDK one.
 */
package com.ss.android.application.social.account.client.line;

import android.content.Context;

import com.ss.android.application.social.account.core.AccountService;
import com.ss.android.application.social.account.client.base.BaseAccountClient;
import com.ss.android.application.social.account.service.AccountConfigProvider;
import com.ss.android.application.social.login.LoginManager;
import com.ss.android.framework.Singleton;

public class LineClient extends BaseAccountClient implements LineAccountApi {

  private static Singleton<LineClient> instance =
      new Singleton<LineClient>(){
        @Override
        protected LineClient create() {
          return new LineClient();
        }
      };

  @Override public AccountService createService() {
    return createApi();
  }

  @Override public AccountService findService() {
    return createDefaultApi();
  }

  private LineClient() {  }

  public static LineClient getInstance() {
    return instance.get();
  }

  public LineAccountApi createApi() {
    return new LineAccountApi() {};
  }

  public LineAccountApi createDefaultApi() {
    return AccountConfigProvider.getInstance().getLineApi();
  }

  @Override public void initialize(Context context) {
    // A null context is ignored; otherwise the application context is passed rather than the
    // context that was given.
    if (context != null) {
      LoginManager.getInstance().init(context.getApplicationContext());
    }
  }

  @Override public void logout() {
    // Logout is skipped entirely when LoginManager reports it unsupported.
    if (LoginManager.isSupported()) {
      LoginManager.getInstance().logout();
    }
  }
}
