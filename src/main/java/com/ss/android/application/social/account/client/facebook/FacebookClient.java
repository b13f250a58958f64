/*
 * Process-wide Facebook account client that also acts as its own FacebookPermissionsApi,
 * forwarding getPermissions to the service the holder supplies. createService yields a stub whose
 * permission list is null, while findService takes the API from AccountConfigProvider. logout goes
 * through FacebookLoginManager, and initialize does nothing.
 */
package com.ss.android.application.social.account.client.facebook;

import android.content.Context;

import com.ss.android.application.social.account.core.AccountService;
import com.ss.android.application.social.account.client.base.BaseAccountClient;
import com.ss.android.application.social.account.service.AccountConfigProvider;
import com.ss.android.framework.Singleton;

import java.util.List;

public class FacebookClient extends BaseAccountClient implements FacebookPermissionsApi {

  /**
   * getInstance obtains the client from this Singleton, whose create() is the only caller of the
   * private constructor.
   */
  private static Singleton<FacebookClient> instance =
      new Singleton<FacebookClient>() {
        @Override
        protected FacebookClient create() {
          return new FacebookClient();
        }
      };

  @Override public AccountService createService() {
    return createEmptyApi();
  }

  @Override public AccountService findService() {
    return createDefaultApi();
  }

  private FacebookClient() {}

  public static FacebookClient getInstance() {
    return instance.get();
  }

  public FacebookPermissionsApi createEmptyApi() {
    return new FacebookPermissionsApi() {
      @Override public List<String> getPermissions() {
        return null;
      }
    };
  }

  public FacebookPermissionsApi createDefaultApi() {
    return AccountConfigProvider.getInstance().getFacebookApi();
  }

  @Override public List<String> getPermissions() {
    // The cast needs the held service to be a FacebookPermissionsApi, which both createEmptyApi
    // and createDefaultApi return; a null list sends FacebookLoginManager to its default read
    // permissions.
    return ((FacebookPermissionsApi) getService()).getPermissions();
  }

  @Override public void logout() {
    FacebookLoginManager.getInstance(getContext()).logOut();
  }

  @Override public void initialize(Context context) {

  }
}
