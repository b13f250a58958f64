/*
 * Keeps the set of subscribed sources in memory, in an insertion-ordered map keyed by source id.
 * refresh fetches the server list on a background scheduler, parses it, replaces the map, stores
 * the raw JSON in SharedPreferences and posts a sticky SubscribeEvent with status 1. The
 * main-thread callback then clears the refreshing flag, records the time of a successful refresh
 * and posts status 0. subscribe and unsubscribe edit the map locally and then notify the
 * registered listeners and filters. Subclasses must set gson and context before calling
 * setResponseSource, because that call starts a forced refresh at once.
 */
package com.ss.android.application.subscribe;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.ListenerContainer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ss.android.framework.threadpool.ThreadPools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 订阅管理
 */
public abstract class AbsSubscribeManager implements SubscribeContract {

  protected static final String TAG = "a";
  /**
   * 4 × 60 × 60 × 1000 = 14,400,000 ms, which is four hours.
   */
  private static final long SUBSCRIBE_REFRESH_MIN_INTERVAL = 4 * 60 * 60 * 1000L;

  protected Gson gson;
  protected Context context;

  private SubscribeResponseSource responseSource;
  /**
   * 上次刷新订阅列表的时间戳
   */
  private long lastRefreshTime;
  /**
   * 是否已加载用户订阅列表
   */
  private boolean subscribed = false;
  /**
   * 当前是否在刷新订阅列表
   *
   * @true 正在刷新订阅列表
   * @false 没有在刷新订阅列表
   */
  private boolean refreshing = false;
  /**
   * 订阅列表
   */
  private volatile LinkedHashMap<Long, SourceSubscription> subscribedMap =
      new LinkedHashMap<Long, SourceSubscription>();
  /**
   * 需要订阅的账号的ID
   */
  @Deprecated
  private HashSet<Long> pendingSubscribed = new HashSet<Long>();
  /**
   * 需要取消订阅的账号的ID
   */
  @Deprecated
  private HashSet<Long> pendingUnsubscribed = new HashSet<Long>();
  private final ListenerContainer<OnSubscribeChangedListener> listeners =
      new ListenerContainer<OnSubscribeChangedListener>();
  private final ListenerContainer<SubscribeFilter> filters =
      new ListenerContainer<SubscribeFilter>();

  /**
   * Setting the response source starts the first forced refresh, which needs the source and the
   * gson and context a subclass has set before.
   */
  public void setResponseSource(SubscribeResponseSource responseSource) {
    this.responseSource = responseSource;
    refresh(true);
  }

  public void addListener(OnSubscribeChangedListener listener) {
    if (listeners.contains(listener)) {
      return;
    }
    listeners.add(listener);
  }

  public void removeListener(OnSubscribeChangedListener listener) {
    listeners.remove(listener);
  }

  /**
   * Returns -1 until the first successful refresh, so "not loaded yet" can be told apart from an
   * empty list (0).
   */
  public int getSubscribedCount() {
    if (subscribed) {
      return subscribedMap.size();
    }
    return -1;
  }

  public boolean isRefreshing() {
    return refreshing;
  }

  public void refresh(boolean forced) {

    // refreshing stays true from this point until the callback clears it, so a second call made in
    // between returns here.
    if (refreshing) {
      // stop duplicate refresh
      return;
    }

    final long current = System.currentTimeMillis();
    long lastUpdateTime = lastRefreshTime;
    long delta = current - lastUpdateTime;

    // lastRefreshTime starts at 0, so the first unforced call passes. Afterwards an unforced call
    // made 3 hours after a successful refresh is skipped, while one made 5 hours after proceeds.
    if (!forced && delta < SUBSCRIBE_REFRESH_MIN_INTERVAL) {
      return;
    }

    Logger.debug(TAG, "try refresh Subscribed List");
    refreshing = true;

    Observable.create(new Observable.OnSubscribe() {
      @Override
      public void call(Object o) {
        fetchAndNotify((Subscriber<? super Boolean>) o);
      }

      public void fetchAndNotify(Subscriber<? super Boolean> subscriber) {
        List<SourceSubscription> list = new ArrayList<SourceSubscription>();
        boolean success = fetchSubscriptionList(list);
        // A failed fetch leaves the existing map and the subscribed flag as they were.
        if (success) {
          //replace
          replaceSubscribed(list);
          subscribed = true;

          SubscribeEvent event = new SubscribeEvent();
          event.status = 1;
          // Posted sticky from the background thread, so subscribers that register later still
          // receive status 1.
          EventBus.getDefault().postSticky(event);
        }

        // If the subscriber is already unsubscribed, none of its callbacks will run, so refreshing
        // is reset here instead.
        if (!subscriber.isUnsubscribed()) {
          subscriber.onNext(success);
          if (success) {
            subscriber.onCompleted();
          } else {
            subscriber.onError(new Throwable("Network error"));
          }
        } else {
          refreshing = false;
        }
      }
    }).subscribeOn(ThreadPools.backgroundScheduler())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(createRefreshCallback(false));
  }

  @Deprecated
  public boolean hasPendingChanges() {
    return pendingSubscribed.size() > 0 || pendingUnsubscribed.size() > 0;
  }

  @Deprecated
  public void clearPending() {
    pendingSubscribed.clear();
    pendingUnsubscribed.clear();
  }

  public boolean isSubscribed(long sourceId) {
    SourceSubscription source = getSource(sourceId);
    // A source counts as subscribed only if it is in the map and its flag equals 1.
    return source != null && source.getSubscribed() == 1;
  }

  public SourceSubscription getSource(long sourceId) {
    return subscribedMap.get(sourceId);
  }

  public void subscribe(SourceSubscription source) {
    subscribe(source, true);
  }

  public void subscribe(SourceSubscription source, boolean saveLocal) {
    if (source == null) {
      return;
    }

    // The flag is set on the passed object even when that source id is already subscribed.
    source.setSubscribed(1);
    if (!isSubscribed(source.getSourceId())) {
      try {
        // Builds a new map with the new source first and the earlier entries after it, then swaps
        // the volatile reference. Readers therefore see either the old map or the finished new
        // one.
        LinkedHashMap<Long, SourceSubscription> target = new LinkedHashMap<>();
        target.put(source.getSourceId(), source);
        if (subscribedMap.size() > 0) {
          target.putAll(subscribedMap);
        }
        subscribedMap = target;
      } catch (Exception e) {
        // If building the new map fails, the source is added to the end of the current map
        // instead.
        if (!isSubscribed(source.getSourceId())) {
          subscribedMap.put(source.getSourceId(), source);
        }
      }
    }
    // saveLocal only controls whether listeners are told; filters and the pending sets are updated
    // in every case.
    if (saveLocal) {
      notifyListeners(source.getSourceId(), true);
    }
    notifyFilters(source.getSourceId(), true);
  }

  public void unsubscribe(long sourceId) {
    unsubscribe(sourceId, true);
  }

  public void unsubscribe(long sourceId, boolean saveLocal) {
    if (isSubscribed(sourceId)) {
      SourceSubscription subscription = subscribedMap.get(sourceId);
      if (subscription != null) {
        // The stored object is marked 0 before it is removed, so other code still holding that
        // object sees it as unsubscribed.
        subscription.setSubscribed(0);
      }
      subscribedMap.remove(Long.valueOf(sourceId));
    }
    if (saveLocal) {
      notifyListeners(sourceId, false);
    }
    notifyFilters(sourceId, false);
  }

  public boolean isEmpty() {
    return subscribedMap.isEmpty();
  }

  public HashMap<Long, SourceSubscription> getSubscribedMap() {
    // Returns the live map rather than a copy. A later subscribe or refresh swaps in a new map,
    // which the caller's reference will not see.
    return subscribedMap;
  }

  public boolean isSubscribedLoaded() {
    return subscribed;
  }

  private void replaceSubscribed(List<SourceSubscription> list) {
    if (list != null) {
      LinkedHashMap<Long, SourceSubscription> target = new LinkedHashMap<>();
      for (SourceSubscription subscription : list) {
        subscription.setSubscribed(1);
        // With duplicate ids, the last entry wins but stays at the position where that id first
        // appeared. A null list leaves the current map unchanged.
        target.put(subscription.getSourceId(), subscription);
      }
      subscribedMap = target;
    }
  }

  private void notifyFilters(long sourceId, boolean subscribed) {
    // notify filters
    for (final SubscribeFilter filter : filters) {
      // A filter with a null or empty id set matches every source; a matched filter is removed and
      // marked handled.
      if (filter.ids != null && !filter.ids.isEmpty()
          && !filter.ids.contains(sourceId)) {

        continue;
      }
      filters.remove(filter);
      filter.handled = true;
    }
    // update pending status
    if (subscribed) {
      pendingUnsubscribed.remove(sourceId);
      pendingSubscribed.add(sourceId);
    } else {
      pendingSubscribed.remove(sourceId);
      pendingUnsubscribed.add(sourceId);
    }

  }

  private void saveToPrefs(String json) {
    // The file "subscribe" holds the raw JSON array under "subscribe_list"; apply writes it to
    // disk in the background.
    SharedPreferences preferences = context.getSharedPreferences("subscribe", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("subscribe_list", json);
    editor.apply();
  }

  private void notifyListeners(long sourceId, boolean subscribe) {
    // notify listeners
    for (final OnSubscribeChangedListener listener : listeners) {
      if (listener == null) {
        continue;
      }
      listener.onSubscribeChanged(sourceId, subscribe);
    }
  }

  /**
   * Every callback clears refreshing. Passing true would suppress the status-0 event.
   */
  private Subscriber<Boolean> createRefreshCallback(final boolean notifyStatus) {
    return new Subscriber<Boolean>() {
      @Override
      public void onNext(Boolean success) {
        refreshing = false;
        if (success) {
          // The time is recorded only on success, so after a failure the next unforced refresh is
          // not held back by the interval.
          lastRefreshTime = System.currentTimeMillis();
        }
      }

      @Override
      public void onCompleted() {
        refreshing = false;
        if (!notifyStatus) {
          SubscribeEvent event = new SubscribeEvent();
          event.status = 0;

          EventBus.getDefault().post(event);
        }
      }

      @Override
      public void onError(Throwable throwable) {
        refreshing = false;
        if (!notifyStatus) {
          SubscribeEvent event = new SubscribeEvent();
          event.status = 0;

          EventBus.getDefault().post(event);
        }
      }
    };
  }

  private boolean fetchSubscriptionList(List<SourceSubscription> list) {
    if (list == null) {
      throw new IllegalArgumentException("list can't be null");
    }
    refreshing = true;
    String resJson = null;
    try {
      // An exception from the source is treated like an empty response, and the method returns
      // false.
      resJson = responseSource.fetchResponse();
    } catch (Exception e) {
    }
    if (StringUtils.isEmpty(resJson)) {
      return false;
    }
    try {
      JSONObject object = new JSONObject(resJson);
      // Reads data.user_subscription_list and maps it with Gson. The caller's list is cleared and
      // refilled, and the JSON saved, only once parsing succeeds; any exception ends in false.
      if (isSuccess(object)) {
        JSONObject dataObject = object.optJSONObject("data");
        JSONArray user_subscription_list = dataObject.optJSONArray("user_subscription_list");
        String listString = user_subscription_list.toString();
        List<SourceSubscription> lst = gson.fromJson(listString,
            new TypeToken<List<SourceSubscription>>() {
            }.getType());
        list.clear();
        list.addAll(lst);

        saveToPrefs(listString);
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  private static boolean isSuccess(JSONObject paramJSONObject) throws JSONException {
    // The response counts as successful when either "message" or "data" holds the string
    // "success"; optString returns "" for a missing key.
    return (paramJSONObject != null) && (("success".equals(paramJSONObject.optString("message")))
        || ("success".equals(paramJSONObject.optString("data"))));
  }

  public interface OnSubscribeChangedListener {

    void onSubscribeChanged(long sourceId, boolean subscribe);
  }

  public static class SubscribeEvent {

    public int status = -1;
  }
}
