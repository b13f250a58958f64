/*
 * Process-wide Google account client that is also its own GoogleAccountApi, forwarding getToken
 * and configure to the service the holder supplies. createService yields a stub that returns an
 * empty token and ignores configure, while findService takes the API from AccountConfigProvider.
 * logout and initialize do nothing.
 */
package com.ss.android.application.social.account.client.google;

import android.content.Context;

import com.ss.android.application.social.account.core.AccountService;
import com.ss.android.application.social.account.client.base.BaseAccountClient;
import com.ss.android.application.social.account.service.AccountConfigProvider;
import com.ss.android.framework.Singleton;

public class GoogleClient extends BaseAccountClient implements GoogleAccountApi {

  private static Singleton<GoogleClient> instance =
      new Singleton<GoogleClient>(){
        @Override
        protected GoogleClient create() {
          return new GoogleClient();
        }
      };

  @Override public AccountService createService() {
    return createEmptyApi();
  }

  @Override public AccountService findService() {
    return createDefaultApi();
  }

  private GoogleClient() {  }

  public static GoogleClient getInstance() {
    return instance.get();
  }

  @Override public String getToken() {
    // Both delegating methods cast the held service, so it must be a GoogleAccountApi, which
    // either factory method here returns; GoogleSignInManager reads this token three times per
    // options build.
    return ((GoogleAccountApi) getService()).getToken();
  }

  @Override public void configure(Context context,String name) {
    ((GoogleAccountApi) getService()).configure(context,name);
  }

  public GoogleAccountApi createEmptyApi() {
    return new GoogleAccountApi() {
      @Override public void configure(Context context, String accountHint) {

      }

      @Override public String getToken() {
        return "";
      }
    };
  }

  public GoogleAccountApi createDefaultApi() {
    return AccountConfigProvider.getInstance().getGoogleApi();
  }

  @Override public void logout() {

  }

  @Override public void initialize(Context context) {

  }
}
