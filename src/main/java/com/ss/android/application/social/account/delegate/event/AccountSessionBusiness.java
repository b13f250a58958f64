/*
 * Singleton AccountEventListener that forwards onLogin and onLogout to the listener registered in
 * AccountConfigProvider. When no listener is registered, it forwards them to a do-nothing listener
 * instead. The AccountServiceHolder base resolves the target on every call, so a listener
 * registered through AccountManager.setEventListener takes effect at the next event.
 */
package com.ss.android.application.social.account.delegate.event;

import android.content.Context;

import com.ss.android.application.social.account.service.AccountConfigProvider;
import com.ss.android.application.social.account.config.AccountEventListener;
import com.ss.android.application.social.account.core.AccountServiceHolder;
import com.ss.android.framework.Singleton;

public class AccountSessionBusiness extends AccountServiceHolder<AccountEventListener> implements
        AccountEventListener {

  private static Singleton<AccountSessionBusiness> instance = new Singleton<AccountSessionBusiness>() {
    @Override
    protected AccountSessionBusiness create() {
      return new AccountSessionBusiness();
    }
  };

  private AccountSessionBusiness() {
  }

  public static AccountSessionBusiness getInstance() {
    return instance.get();
  }

  @Override
  public AccountEventListener createService() {
    // Reached only when no listener is registered; getOrCreateService caches the result, so one
    // noop instance serves all such calls.
    return createNoopHandler();
  }

  @Override
  public AccountEventListener findService() {
    return getSsoHandler();
  }

  /**
   * Generating Noop service
   *
   * @return the default implementation, which does nothing
   */
  public AccountEventListener createNoopHandler() {
    return new AccountEventListener() {
      @Override
      public void onLogin(Context context, String authPlatform, String authUserId) {

      }

      @Override
      public void onLogout(Context context, String authPlatform, String authUserId) {

      }
    };
  }

  /**
   * Returns the event listener registered in the account configuration.
   *
   * @return the registered listener, or null if none is set
   */
  public AccountEventListener getSsoHandler() {
    return AccountConfigProvider.getInstance().getEventListener();
  }

  @Override
  public void onLogin(Context context, String authPlatform, String authUserId) {
    // Context, platform and user id pass through unchanged; with no listener registered the event
    // is dropped silently.
    getService().onLogin(context, authPlatform, authUserId);
  }

  @Override
  public void onLogout(Context context, String authPlatform, String authUserId) {
    getService().onLogout(context, authPlatform, authUserId);
  }

}
