/*
 * Each entry point first records the action locally, through AppData's onItemAction or
 * addDetailAction. Only when the network is available does it send the request off the main
 * thread. Single-item actions and the send helpers use Rx pipelines that report to an optional
 * ActionListener. Batch and per-user actions start a BatchActionThread instead, whose messages
 * reach handleMessage and then applyActionResult. When the server reports success, the logged
 * request is removed from AppData's detail actions.
 */
package com.ss.android.application.app.batchaction;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.dislike.DislikeDialogManager;
import com.ss.android.application.article.dislike.ui.DislikeWord;
import com.ss.android.coremodel.ItemIdInfo;
import com.ss.android.coremodel.PlatformItem;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.detailaction.ActionLogger;
import com.ss.android.detailaction.DetailActionListeners;
import com.ss.android.detailaction.ItemKey;
import com.ss.android.detailaction.DetailActionParams;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.page.PageState;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Sends item actions (digg, bury, repin, dislike, share, comment and others) to the server and
 * applies the results to local items and counters; network results come back on the main thread,
 * either through Rx or through handleMessage.
 */
public class ItemActionManager implements MessageHandler2.MessageCallback {
  /**
   * Receives onItemAction before any request and onItemActionWithFlag after batch results; it may
   * be null, and every use checks for that.
   */
  protected final AppData listener;
  /**
   * The application context is kept so that background work does not hold the caller's context.
   */
  protected final Context appContext;
  /**
   * Built with this class as its callback, so messages posted by BatchActionThread are routed to
   * handleMessage on the thread that created this manager.
   */
  protected final Handler handler = new MessageHandler2(this);
  protected SpipeItem currentItem;
  protected final SocialAccountManager coreManager;
  /**
   * Set only when the manager is built from an Activity; it is weak so the manager does not keep
   * that activity alive.
   */
  private WeakReference<Activity> activityRef;
  String diggFormat;
  String buryFormat;
  String diggDoneFormat;
  String buryDoneFormat;

  /**
   * Sends a count of 1 with no platform cards, at high priority and with action flag 1.
   */
  public void performAction(int actionType, SpipeItem item) {
    performActionWithCountList(actionType, 1, item, null);
  }

  public void performActionWithList(int actionType, SpipeItem item, List<PlatformItem> cards) {
    performActionFull(actionType, 1, item, cards, true, 1, null);
  }

  public void performActionWithCount(int actionType, int count, SpipeItem i) {
    performActionWithCountList(actionType, count, i, null);
  }

  public void performActionWithCountList(
      int actionType, int count, SpipeItem i, List<PlatformItem> cards) {
    performActionFull(actionType, count, i, cards, true, 1, null);
  }

  /**
   * The action type must map to a non-empty name and the item must be non-null; otherwise the
   * method returns before any local or network effect. The counters at the end are adjusted
   * whether or not a request was sent.
   */
  public void performActionFull(
      final int actionType,
      final int count,
      SpipeItem i,
      final List<PlatformItem> cards,
      final boolean highPriority,
      final int actionFlag,
      DetailActionListeners.ActionListener actionCallback) {
    String action = ActionLogger.getActionName(actionType);
    if (StringUtils.isEmpty(action)) {
      return;
    }
    if (i == null) {
      return;
    }
    // The same timestamp goes to the listener and to the BatchAction, so the local and sent
    // records carry one time.
    final long actionTime = System.currentTimeMillis();
    // With highPriority false, the listener is not told about the action, but the request is still
    // sent.
    if (listener != null && highPriority) {
      listener.onItemAction(actionType, actionTime, i);
    }
    // When offline, no request is sent; the repin and digg counters below are still updated.
    if (!NetworkUtils.isNetworkAvailable(appContext)) {
      // when network unavailable only update count
    } else {
      final BatchAction pending = new BatchAction(action, actionTime, i, cards);
      // Built only to identify this action to AppData and the callback; the network call itself
      // uses pending. Its extra is an empty JSON object.
      final ActionLogger request =
          new ActionLogger(
              new DetailActionParams(
                  new ItemIdInfo(i.mGroupId, i.mItemId, i.mAggrType)),
              actionType,
              count,
              new JSONObject().toString(),
              System.currentTimeMillis());

      Observable.create(
              new Observable.OnSubscribe<ApiResponse<Object>>() {
                @Override
                public void call(Subscriber<? super ApiResponse<Object>> subscriber) {
                  // An exception from fetchResult becomes onError, so the callback sees success
                  // false with permission status 0.
                  try {
                    ApiResponse<Object> response =
                        BatchActionThread.fetchResult(pending, appContext, count, actionFlag);
                    if (!subscriber.isUnsubscribed()) subscriber.onNext(response);
                  } catch (Exception e) {
                    subscriber.onError(e);
                  }
                  subscriber.onCompleted();
                }
              })
          .subscribeOn(ThreadPools.ioScheduler())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
              new Subscriber<ApiResponse<Object>>() {
                @Override
                public void onCompleted() {}

                @Override
                public void onError(Throwable e) {
                  if (actionCallback != null) {
                    actionCallback.onAction(false, request, 0);
                  }
                }

                @Override
                public void onNext(ApiResponse<Object> objectApiResponse) {
                  // Only a successful response removes the request from AppData; the callback is
                  // told either way, along with the server's permission status.
                  if (objectApiResponse.isSuccess()) {
                    if (listener != null) {
                      listener.removeDetailAction(request);
                    }
                  }
                  if (actionCallback != null) {
                    actionCallback.onAction(
                        objectApiResponse.isSuccess(), request, objectApiResponse.permissionStatus);
                  }
                }
              });
    }

    // Update the local repin and digg counters
    if (4 == actionType || 5 == actionType) {
      // Reads the item's current mUserRepin flag: true adds 1 to the repin counter and false
      // subtracts 1.
      AppData.getInstance()
          .repinCountSetting
          .add(BaseApplication.getInstance(), i.mUserRepin ? 1 : -1);
    }
    // The same rule applies to action types 1 and 21 through mUserDigg: true adds 1 and false
    // subtracts 1.
    if (1 == actionType || 21 == actionType) {
      AppData.getInstance()
          .diggCountSetting
          .add(BaseApplication.getInstance(), i.mUserDigg ? 1 : -1);
    }
  }

  /**
   * Every item is reported to the listener with one shared timestamp; an unknown action name, or a
   * null or empty list, returns with no effect.
   */
  public void performBatchAction(
      int actionType, ArrayList<SpipeItem> items) {
    String action = ActionLogger.getActionName(actionType);
    if (StringUtils.isEmpty(action)) {
      return;
    }
    if ((items == null) || (items.size() == 0)) {
      return;
    }
    final long actionTime = System.currentTimeMillis();
    if (listener != null) {
      for (SpipeItem i : items) {
        listener.onItemAction(actionType, actionTime, i);
      }
    }
    if (!NetworkUtils.isNetworkAvailable(appContext)) {
      // when network unavailable only update count
    } else {
      // Results arrive as messages on handler and are applied in handleMessage, not through Rx as in
      // the single-item path.
      BatchActionThread batchActionThread =
          new BatchActionThread(appContext, handler, action, actionTime, items, 0L, null, 1);
      batchActionThread.start();
    }

    // Update the local repin and digg counters
    if (4 == actionType || 5 == actionType) {
      // Adds the item count without checking each item's flags; for example, three items add 3 to
      // the counter.
      AppData.getInstance().repinCountSetting.add(BaseApplication.getInstance(), items.size());
    }
    if (1 == actionType || 21 == actionType) {
      AppData.getInstance().diggCountSetting.add(BaseApplication.getInstance(), items.size());
    }
  }

  /**
   * Sends one action for a list of user ids against one item. The listener is notified once, for
   * that item, and no local counters change.
   */
  public void performActionForUsers(
      int actionType, List<Integer> userIds, SpipeItem dislikeItem) {
    final String action = ActionLogger.getActionName(actionType);
    if (StringUtils.isEmpty(action)) {
      return;
    }
    if ((dislikeItem == null)
        || (userIds == null)
        || (userIds.size() == 0)) {
      return;
    }
    // Copied so the thread works on its own list, unaffected by later changes to the caller's
    // list.
    ArrayList<Integer> users = new ArrayList<>(userIds);
    final long actionTime = System.currentTimeMillis();
    if (listener != null) {
      listener.onItemAction(actionType, actionTime, dislikeItem);
    }
    if (!NetworkUtils.isNetworkAvailable(appContext)) {
      // when network unavailable only update count
    } else {
      BatchActionThread batchActionThread =
          new BatchActionThread(
              appContext, handler, action, users, actionTime, dislikeItem, 0L,
              null, 1);
      batchActionThread.start();
    }
  }

  /**
   * Strings are read through the given context, while the stored context is the application
   * context.
   */
  public ItemActionManager(Context context, AppData listener) {
    appContext = context.getApplicationContext();
    if (context instanceof Activity) {
      activityRef = new WeakReference<>((Activity) context);
    }
    coreManager = SocialAccountManager.getInstance();
    this.listener = listener;
    currentItem = null;
    diggFormat = context.getString(R.string.ss_action_digg_fmt);
    buryFormat = context.getString(R.string.ss_action_bury_fmt);
    diggDoneFormat = context.getString(R.string.ss_action_digg_done_fmt);
    buryDoneFormat = context.getString(R.string.ss_action_bury_done_fmt);
  }

  /**
   * Wraps the single action's JSON as {"actions":[action]} and appends a timestamp to the push
   * URL. It then posts the body and parses the reply with Gson into ApiResponse. Any exception is
   * printed and rethrown, so sendActionAsync reports it through onError.
   */
  private ApiResponse<Object> requestActionResult(
      Context context, ActionLogger actionItem, int actionFlag)
      throws Exception {
    try {
      String action = actionItem.toJson();

      JSONArray jsonArray = new JSONArray();
      JSONObject jsonObject = new JSONObject(action);
      jsonArray.put(jsonObject);

      JSONObject actionObj = new JSONObject();
      actionObj.put("actions", jsonArray);

      String actionUrl = BuzzApiUrls.actionPushUrl;
      actionUrl = NetworkServiceHelper.appendTimestamp(actionUrl);

      String response = NetApiClient.getInstance().post(actionUrl, actionObj.toString());

      return GsonHolder.getGson()
          .fromJson(response, new TypeToken<ApiResponse<Object>>() {}.getType());

    } catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
  }

  /**
   * Silently does nothing when offline or when dislikeWord is null. The request runs on the
   * network scheduler.
   */
  public void sendDislike(final DislikeWord dislikeWord) {
    if (!NetworkUtils.isNetworkAvailable(appContext)) return;

    if (dislikeWord == null) return;

    Observable.create(
            new Observable.OnSubscribe<String>() {
              @Override
              public void call(Subscriber<? super String> subscriber) {
                // A failed post is only printed; nothing is emitted, so onNext does not run and no
                // toast appears.
                try {
                  String dislikeUrl = BuzzApiUrls.dislikePushUrl;
                  String response = NetApiClient.getInstance().post(dislikeUrl, dislikeWord.toJson());
                  subscriber.onNext(response);
                  subscriber.onCompleted();
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            })
        .subscribeOn(ThreadPools.networkScheduler())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Subscriber<String>() {
              @Override
              public void onCompleted() {}

              @Override
              public void onError(Throwable e) {}

              @Override
              public void onNext(String s) {
                // The hide-confirmation toast appears only when the response JSON reports API
                // success; malformed JSON is printed and ignored.
                try {
                  JSONObject jsonObject = new JSONObject(s);
                  if (AbsApiThread.isApiSuccess(jsonObject)) {
                    ToastUtil.show(
                        DislikeDialogManager.replaceTags(
                            ItemActionManager.this.appContext.getString(
                                R.string.dislike_dlg_desc_hide)),
                        0);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            });
  }

  /**
   * Shared pipeline for the send helpers, run on the IO scheduler with results on the main thread.
   * On success the item leaves AppData's detail actions, and the callback gets the success flag
   * and permission status. Any exception gives the callback false and 0.
   */
  private void sendActionAsync(
      final Context context,
      final ActionLogger item,
      final int actionFlag,
      final DetailActionListeners.ActionListener callback) {
    Observable.create(
            new Observable.OnSubscribe<ApiResponse<Object>>() {
              @Override
              public void call(Subscriber<? super ApiResponse<Object>> subscriber) {
                try {
                  ApiResponse<Object> response = requestActionResult(context, item, actionFlag);
                  if (!subscriber.isUnsubscribed()) subscriber.onNext(response);
                } catch (Exception e) {
                  subscriber.onError(e);
                }
                subscriber.onCompleted();
              }
            })
        .subscribeOn(ThreadPools.ioScheduler())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Subscriber<ApiResponse<Object>>() {
              @Override
              public void onCompleted() {}

              @Override
              public void onError(Throwable e) {
                if (callback != null) {
                  callback.onAction(false, item, 0);
                }
              }

              @Override
              public void onNext(ApiResponse<Object> objectApiResponse) {
                if (objectApiResponse.isSuccess()) {
                  if (listener != null) {
                    listener.removeDetailAction(item);
                  }
                }
                if (callback != null) {
                  callback.onAction(
                      objectApiResponse.isSuccess(), item, objectApiResponse.permissionStatus);
                }
              }
            });
  }

  /**
   * Returns false for a non-positive action id, when offline, or on an exception; true means the
   * request was dispatched, not that it succeeded.
   */
  public boolean sendCommentAction(
      String actionStr, long commentId, ItemIdInfo info, DetailActionListeners.ActionListener callback) {
    final int actionType = ActionLogger.getActionId(actionStr);
    if (actionType <= 0) return false;

    try {
      JSONObject obj = new JSONObject();
      obj.put("comment_id", commentId);
      ActionLogger item =
          new ActionLogger(
              new DetailActionParams(info),
              actionType,
              2,
              obj.toString(),
              System.currentTimeMillis());

      // Recorded before the network check, so the action is still logged in AppData when offline.
      if (listener != null) {
        listener.addDetailAction(item);
      }
      if (!NetworkUtils.isNetworkAvailable(appContext)) return false;

      sendActionAsync(appContext, item, 2, callback);
      return true;

    } catch (Throwable t) {
      t.printStackTrace();
      // On an exception the callback receives a null item, since building it may be what failed.
      if (callback != null) {
        callback.onAction(false, null, 0);
      }
    }
    return false;
  }

  /**
   * The alert ids travel in the extra JSON with empty item params; the action is logged in AppData
   * even when offline.
   */
  public void sendAlertAction(
      int actionType, String alertId, String alertButton, DetailActionListeners.ActionListener callback) {
    if (StringUtils.isEmpty(ActionLogger.getActionName(actionType))) return;

    try {
      JSONObject obj = new JSONObject();
      obj.put("alert_id", alertId);
      obj.put("alert_button_id", alertButton);
      ActionLogger item =
          new ActionLogger(
              new DetailActionParams(),
              actionType,
              3,
              obj.toString(),
              System.currentTimeMillis());

      if (listener != null) {
        listener.addDetailAction(item);
      }
      if (!NetworkUtils.isNetworkAvailable(appContext)) return;

      sendActionAsync(appContext, item, 2, callback);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * The result code becomes a status: -1 gives "success", 0 gives "cancel", and any other value,
   * for example 1, gives "failed". The action type is fixed at 7, so no name check is made.
   */
  public void sendShareAction(
      String shareChannel,
      int result,
      int actionFlag,
      ItemKey info,
      DetailActionListeners.ActionListener callback) {
    try {
      String shareStatus;
      if (result == -1) {
        shareStatus = "success";
      } else if (result == 0) {
        shareStatus = "cancel";
      } else {
        shareStatus = "failed";
      }
      JSONObject obj = new JSONObject();
      obj.put("share_channel", shareChannel);
      obj.put("share_status", shareStatus);
      // The caller's actionFlag is stored in the logged item, while the send below always passes
      // 2.
      ActionLogger item =
          new ActionLogger(
              info, 7, actionFlag, obj.toString(), System.currentTimeMillis());

      if (listener != null) {
        listener.addDetailAction(item);
      }
      if (!NetworkUtils.isNetworkAvailable(appContext)) return;

      sendActionAsync(appContext, item, 2, callback);
    } catch (JSONException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Identifies the target only by a string id in the extra JSON, with aggr_type fixed at 0.
   */
  public void sendIdAction(int actionType, String id, DetailActionListeners.ActionListener callback) {
    if (StringUtils.isEmpty(ActionLogger.getActionName(actionType))) return;

    try {
      JSONObject obj = new JSONObject();
      obj.put("id", id);
      obj.put("aggr_type", 0);
      ActionLogger item =
          new ActionLogger(
              new DetailActionParams(),
              actionType,
              5,
              obj.toString(),
              System.currentTimeMillis());

      if (listener != null) {
        listener.addDetailAction(item);
      }
      if (!NetworkUtils.isNetworkAvailable(appContext)) return;

      sendActionAsync(appContext, item, 2, callback);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * obj must not be null; a null obj throws when converted to a string, the catch below prints it,
   * and nothing is recorded or sent.
   */
  public void sendExtraAction(
      int actionType, long extraId, JSONObject obj, DetailActionListeners.ActionListener callback) {

    if (StringUtils.isEmpty(ActionLogger.getActionName(actionType))) return;

    try {
      ActionLogger item =
          new ActionLogger(
              new DetailActionParams(extraId),
              actionType,
              4,
              obj.toString(),
              System.currentTimeMillis());

      if (listener != null) {
        listener.addDetailAction(item);
      }
      if (!NetworkUtils.isNetworkAvailable(appContext)) return;

      sendActionAsync(appContext, item, 2, callback);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Message 1005 counts as success and 1006 as failure; any other code is ignored, as is a payload
   * that is not a BatchAction.
   */
  @Override
  public void handleMessage(Message msg) {
    boolean success;
    switch (msg.what) {
      case 1006:
        success = false;
        break;
      case 1005:
        success = true;
        break;

      default:
        return;
    }
    if (msg.obj instanceof BatchAction) applyActionResult(success, (BatchAction) msg.obj);
  }

  /**
   * Failed results, results without an item, and unknown action names return before the listener
   * is called.
   */
  void applyActionResult(boolean isSuccess, BatchAction result) {
    if (result == null) {
      return;
    }
    SpipeItem resultItem = result.item;
    if (resultItem == null) {
      return;
    }
    if (!isSuccess) return;

    int actionType = ActionLogger.getActionId(result.actionType);
    if (actionType <= 0) return;

    List<PlatformItem> cards = result.cards;
    boolean needToast = false;

    // Platform handling runs only when the result carries at least one card.
    if ((cards != null) && !result.cards.isEmpty()) {
      if (result.isLocal) {
        Set<String> errorPlatform = new HashSet<>();
        if (!StringUtils.isEmpty(result.extra)) {
          // extra holds a comma-separated list of platforms that were not sent
          try {
            // The limit -1 keeps trailing empty entries; for example, "a,b," gives "a", "b" and
            // "".
            String[] mStrings = result.extra.split(",", -1);
            errorPlatform.addAll(Arrays.asList(mStrings));
          } catch (Exception ignore) {
          }
          if (coreManager != null) {
            // The expire dialog is shown only while the activity is still alive, is a PageState,
            // and is resumed.
            if (activityRef != null
                && activityRef.get() != null
                && activityRef.get() instanceof PageState
                && ((PageState) activityRef.get()).isResumed2()) {
              coreManager.showExpireDialog(result.extra, activityRef.get());
            }
          }
          needToast = true;
        }
        // The toast lists the titles of the cards whose platform is not in the error set, joined
        // by the delimiter string; for example, cards A, B and C with extra "B" list A then C.
        boolean isFirst = true;
        StringBuffer text = new StringBuffer();
        for (PlatformItem item : result.cards) {
          if (errorPlatform.contains(item.platformName)) {
            continue;
          }
          if (!isFirst) {
            text.append(appContext.getString(R.string.ss_send_success_delimiter));
          } else {
            isFirst = false;
          }
          text.append(appContext.getString(item.titleRes));
        }
        final String tip = String.format(appContext.getString(R.string.ss_send_success_pattern),
            text);
        ToastUtil.show(tip, Toast.LENGTH_SHORT);
      } else {
        // For a non-local result, retryCount 108 shows the expire dialog and refreshes the
        // account; 105 only refreshes; any other value does neither.
        switch (result.retryCount) {
          case 108:
            {
              needToast = true;
              if (coreManager != null) {
                if (activityRef != null
                    && activityRef.get() != null
                    && !StringUtils.isEmpty(result.extra)
                    && activityRef.get() instanceof PageState
                    && ((PageState) activityRef.get()).isResumed2()) {
                  coreManager.showExpireDialog(result.extra, activityRef.get());
                }
              }
            }
            break;
          case 105:
            {
              needToast = true;
            }
            break;
        }
      }
      if (needToast) {
        coreManager.refreshAccount(appContext);
      }
    }

    // When needsRetry is false, the listener is told nothing changed, and the item's counts are
    // left as they are.
    if ((listener != null) && (!result.needsRetry)) {
      listener.onItemActionWithFlag(actionType, result.sourceTime, resultItem, false);
      return;
    }

    // A negative field means the server sent no value. Digg, bury and like counts are only raised,
    // never lowered: with a local 10 and a server 8 the count stays 10, yet changed is still set.
    boolean changed = false;

    // Apply network result to current display state

    if (result.categoryId >= 0) {
      if (resultItem.mDiggCount < result.categoryId) {
        resultItem.mDiggCount = result.categoryId;
      }
      changed = true;
    }

    if (result.sourceId >= 0) {
      if (resultItem.mBuryCount < result.sourceId) {
        resultItem.mBuryCount = result.sourceId;
      }
      changed = true;
    }

    if (result.position >= 0) {
      if (resultItem.mLikeCount < result.position) {
        resultItem.mLikeCount = result.position;
      }
      changed = true;
    }

    // The repin count is overwritten, but an item the user has repinned shows at least 1; for
    // example, a server value of 0 with mUserRepin becomes 1.
    if (result.typeId >= 0) {
      resultItem.mRepinCount = result.typeId;
      if (resultItem.mUserRepin && (resultItem.mRepinCount <= 0)) {
        resultItem.mRepinCount = 1;
      }
      changed = true;
    }

    if (result.subtype >= 0) {
      resultItem.mCommentCount = result.subtype;
      changed = true;
    }

    // The listener hears whether any count field was supplied, even if no value actually differed.
    if (listener != null) {
      listener.onItemActionWithFlag(actionType, result.sourceTime, resultItem, changed);
    }
  }
}
