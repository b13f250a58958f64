/*
 * Keeps the app's subscription state in a lazily created singleton built on AbsSubscribeManager.
 * Subscribe and unsubscribe actions go to the server through ItemActionManager, and the local
 * state changes only when the server reports success. init must run before toggleSubscribe,
 * because it creates the action manager and sets the context and Gson fields inherited from the
 * base class. The instance also listens for login results, and on each one it refreshes and drops
 * its cached subscribed list.
 */
package com.ss.android.application.article.subscribe;

import android.content.Context;

import com.google.gson.Gson;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.social.account.business.view.AuthResultListener;
import com.ss.android.application.subscribe.AbsSubscribeManager;
import com.ss.android.application.subscribe.SourceSubscription;
import com.ss.android.application.subscribe.SubscribeContract;
import com.ss.android.detailaction.ActionLogger;
import com.ss.android.detailaction.DetailActionListeners;

import java.util.List;

public class SubscribeManager
  extends AbsSubscribeManager
  implements AuthResultListener
{
  /**
   * volatile lets the double-checked locking in getInstance publish a fully constructed instance
   * to other threads.
   */
  private static volatile SubscribeManager instance = null;
  private ItemActionManager batchActionManager;
  protected List<CategoryListItem> subscribedSources;
  
  private SubscribeManager()
  {
    // Registered once for the singleton's lifetime, so every login result reaches onResult.
    SocialAccountManager.getInstance().addLoginListener(this);
  }
  
  public static SubscribeManager getInstance()
  {
    if (instance == null) {
      synchronized (SubscribeManager.class) {
        if (instance == null) {
          instance = new SubscribeManager();
        }
      }
    }
    return instance;
  }
  
  public void init(Context context, AppData appData, Gson gson)
  {
    this.context = context;
    this.batchActionManager = new ItemActionManager(context, appData);
    this.gson = gson;
  }
  
  @Override
  public void onResult(boolean success, int code)
  {
    // Runs whether or not the login succeeded; the cached subscribed list is then cleared and set
    // to null.
    refresh(true);
    replaceSubscribed(null);
  }
  
  public void toggleSubscribe(final boolean isSubscribe, final SourceSubscription source, final SubscribeContract.SubscribeCallback callback)
  {
    if (source == null) {
      return;
    }
    final long sourceId = source.getSourceId();
    // Action 23 is sent when subscribing and 24 when unsubscribing, with the source id as a
    // string.
    this.batchActionManager.sendIdAction(isSubscribe ? 23 : 24, String.valueOf(sourceId), new DetailActionListeners.ActionListener()
    {
      @Override
      public void onAction(boolean success, ActionLogger response, int statusCode)
      {
        // A 403 skips any state change and onChange; the callback only gets onRefresh.
        if (statusCode == 403)
        {
          if (callback != null) {
            callback.onRefresh();
          }
          return;
        }
        boolean subscribed;
        if (success)
        {
          subscribed = isSubscribe;
          if (isSubscribe) {
            SubscribeManager.this.subscribe(source);
          } else {
            SubscribeManager.this.unsubscribe(sourceId);
          }
        }
        else
        {
          // On failure the reported state is the one before the toggle; for example, a failed
          // subscribe reports false.
          subscribed = !isSubscribe;
        }
        if (callback != null) {
          callback.onChange(success, sourceId, subscribed);
        }
      }
    });
  }
  
  public List<CategoryListItem> getSubscribedSources()
  {
    return this.subscribedSources;
  }
  
  public void replaceSubscribed(List<CategoryListItem> list)
  {
    // Clearing in place empties the old list for anyone still holding it from
    // getSubscribedSources; a non-null replacement leaves the old list untouched.
    if ((list == null) && (this.subscribedSources != null)) {
      this.subscribedSources.clear();
    }
    this.subscribedSources = list;
  }
}
