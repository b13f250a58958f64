/*
 * Carries out commands that a web page sends as URIs through the JS bridge, choosing a native
 * action by the URI host: opening screens, sharing, making network requests for the page, showing
 * toasts and alerts, and switching slide-back. handleUri first lets the base WebBridge see every
 * URI and then dispatches it to one private handler. Replies go to the page through sendCallback
 * and, when set, also to a native JsBridgeCallback. Sharing runs from share() to
 * ShareProxyActivity, and shareListener then reports the result using the shared shareExtra field.
 * Requests run from request() through handleNativeRequest and requestAndCallback, which does the
 * network work on a background scheduler and replies on the main thread.
 */
package com.ss.android.application.app.schema;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.bytedance.common.utility.Logger;
import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.alert.AlertManager;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.ArticleStore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.mainpage.init.BottomTabRouter;
import com.ss.android.application.app.nativeprofile.NativeProfileRecommendCard;
import com.ss.android.application.app.nativeprofile.entry.ProfileIntentBuilder;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRefListUtils;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.detail.StartParamCache;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.article.feed.FeedLoadState;
import com.ss.android.application.article.local.CityPickRegistry;
import com.ss.android.application.article.share.ShareActionFactory;
import com.ss.android.application.article.share.ShareProxyActivity;
import com.ss.android.application.article.share.base.ShareConfigModel;
import com.ss.android.application.article.subscribe.ClassRefs;
import com.ss.android.application.social.account.client.facebook.FacebookLoginManager;
import com.ss.android.application.social.TwitterLoginManager;
import com.ss.android.framework.hybird.WebBridge;
import com.ss.android.framework.location.MapsLauncher;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.BaseV3Event;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.task.BackgroundTask;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareException;
import com.ss.android.share.ShareListener;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.kit.string.StringUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Most handlers need getActivity() to be non-null and otherwise do nothing. openExplore and
 * preventScroll read mContextRef directly instead.
 */
public class JsBridgeHandler extends WebBridge {

  /**
   * Log-extra JSON from the last share() call that reported. The shareListener callbacks write
   * system_share_channel into it in place. share() only assigns it on the reporting path, so a
   * later share that does not report keeps the previous object and its keys.
   */
  public JSONObject shareExtra = null;
  /**
   * Optional native listener; when null, results reach only the page. It receives shareArticle
   * data and the results of bridge requests.
   */
  public JsBridgeCallback callback;

  private boolean preventingScroll = false; // prevent reentrant call

  public JsBridgeHandler(Context context, WebView WebView,
      AppLogEvent event) {
    super(context, WebView, event);
  }

  public void setCallback(JsBridgeCallback callback) {
    this.callback = callback;
  }

  /**
   * Always returns true, so every URI counts as handled. A host that matches no branch does
   * nothing beyond the base class handling.
   */
  @Override
  public boolean handleUri(Uri uri) {
    super.handleUri(uri);
    String host = uri.getHost();
    if ("updateCategory".equals(host)) {
      updateCategory(uri);
    } else if ("webview".equals(host)) {
      openWebview(uri);
    } else if ("request".equals(host)) {
      request(uri);
    } else if ("user_profile".equals(host)) {
      openUserProfile(uri);
    } else if ("location".equals(host)) {
      openLocation(uri);
    } else if ("detail".equals(host)) {
      openDetail(uri);
    } else if ("back".equals(host)) {
      back(uri);
    } else if ("share".equals(host)) {
      share(uri);
    } else if ("shareArticle".equals(host)) {
      shareArticle(uri);
    } else if ("recordUGCVideo".equals(host)) {
      recordUgcVideo(uri);
    } else if ("tip".equals(host)) {
      showTip(uri);
    } else if ("alert".equals(host)) {
      showAlert(uri);
    } else if ("navigator".equals(host)) {
      openNavigator(uri);
    } else if ("explore".equals(host)) {
      openExplore();
    } else if ("preventScroll".equals(host)) {
      // The flag is true only while preventScroll is running, so a preventScroll URI that arrives
      // during setSlideEnabled is dropped rather than nested.
      if (!preventingScroll) {
        preventScroll(uri);
      }
    } else if ("googlemap".equals(host)) {
      openGoogleMap(uri);
    }
    return true;
  }

  private void openGoogleMap(Uri uri) {
    Activity activity = getActivity();
    // A missing keyword is passed to the map launcher as is.
    String keyword = getQueryString(uri,"keyword");
    if(activity != null){
      MapsLauncher.Companion.openMap(activity,keyword);
    }
  }

  /**
   * Long.parseLong throws on a missing or non-numeric user_id; the catch below swallows it, so no
   * profile opens. mEventParams is created lazily and changed in place, so log_extra_v1 and
   * recommend_card_impr_id stay on it for every later event built from it.
   */
  private void openUserProfile(Uri uri) {
    try {
      long userId = Long.parseLong(uri.getQueryParameter("user_id"));
      String targetTab = uri.getQueryParameter("target_tab");
      String logPb = uri.getQueryParameter("log_pb");
      String imprId = uri.getQueryParameter("impr_id");
      if (mEventParams == null) {
        mEventParams = new EventParams(getClass());
      }
      mEventParams.put("log_extra_v1", mLogExtra);
      if (!TextUtils.isEmpty(imprId)) {
        mEventParams.put("recommend_card_impr_id", imprId);
      }
      // Avatar and name are passed as null, so the profile screen gets only the id, tab and
      // log_pb.
      ProfileIntentBuilder.create(getActivity())
          .setUserId(userId)
          .setAvatarUrl((String) null)
          .setUserName((String) null)
          .setTargetTab(targetTab)
          .setLogPb(logPb)
          .start(mEventParams);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only reports the entrance click; the URI is not read. The legacy event goes out first, then
   * its v3 form. The extra keys are put on a new EventParams built from mEventParams rather than
   * on mEventParams itself.
   */
  private void recordUgcVideo(Uri uri) {
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    AppEvents.UgcEntranceClick event = new AppEvents.UgcEntranceClick();
    event.viewSection = "js_bridge";
    EventReporter.reportEvent(event);
    EventParams eventParams = new EventParams(mEventParams, JsBridgeHandler.class);
    eventParams.put("ugc_enter_click_by", "js_bridge");
    eventParams.put("publish_type", "camera");
    EventReporter.reportEvent(event.toV3(eventParams));
  }

  /**
   * Maps the page's type to a platform id and a report channel. For example, type "WhatsApp" is
   * lowercased to "whatsapp", giving platform 3, channel "whatsapp" and a report. A missing type
   * gives platform 7 and channel "system" with no report, and "link" gives 13 with channel "copy".
   * Platforms 13 and 23 are handled by their own branches below.
   */
  private void share(Uri uri) {
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    String title = getQueryString(uri, "title");
    String articleUrl = getQueryString(uri, "url");
    String logExtra = getQueryString(uri, "log_extra");
    String type = getQueryString(uri, "type");

    // Stays true only for "link" and for the named social types in the switch. System, invite and
    // unknown types skip the report.
    boolean shouldReport = true;
    int platform;
    String channel = "";
    if (type == null) {
            /* system */
      platform = 7;
      channel = "system";
      shouldReport = false;
    } else if (type.equals("link")) {
      channel = "copy";
      platform = 13;
    } else if (type.equals("invite_page_share_dialog")) {
      channel = "invite_page_share_dialog";
      platform = 23;

      shouldReport = false;
    } else {
      // Lowercasing makes these matches case-insensitive, while the "link" and
      // "invite_page_share_dialog" checks above are case-sensitive.
      switch (type.toLowerCase()) {
        case "facebook":
          platform = 0;
          break;

        case "facebookstory":
          platform = 27;
          break;

        case "messenger":
          platform = 2;
          break;

        case "whatsapp":
          platform = 3;
          break;

        case "twitter":
          platform = 1;
          break;

        case "email":
          platform = 6;
          break;

        case "line":
          platform = 4;
          break;

        case "message":
          platform = 5;
          break;
        case "kakaotalk":
          platform = 24;
          break;
        case "band":
          platform = 26;
          break;
        case "kakaostory":
          platform = 25;
          break;

        default:
          platform = 7;
          /* system */
          shouldReport = false;
          break;
      }

      channel = type.toLowerCase();
    }
    // If log_extra is malformed JSON, the constructor throws before shareExtra is assigned, so the
    // report is skipped but the share still goes ahead.
    if (shouldReport) {
      try {
        shareExtra = logExtra != null ? new JSONObject(logExtra) : new JSONObject();
        reportArticleShare(channel, shareExtra, BaseApplication.getInstance(), null);
      } catch (JSONException e) {
        e.printStackTrace();
        Crashlytics.logException(e);
      }
    }

    // Copy branch: title "T" with url "U" puts "[T] U" on the clipboard, and an empty title gives
    // just "U". The copied toast is shown even when no URL was given.
    if (platform == 13) {
      if (!TextUtils.isEmpty(articleUrl)) {
        try {
          ClipboardManager cmb = (ClipboardManager) getActivity()
              .getSystemService(Context.CLIPBOARD_SERVICE);
          String plainText;
          if (!TextUtils.isEmpty(title)) {
            plainText = "[" + title + "] " + articleUrl;
          } else {
            plainText = articleUrl;
          }
          ClipData clipData = ClipData.newPlainText("share_url", plainText);
          if (cmb != null) {
            cmb.setPrimaryClip(clipData);
          }
        } catch (Exception e) {
          Crashlytics.logException(e);
        }
      }
      ToastUtil.show(getActivity().getString(R.string.copied), Toast.LENGTH_SHORT);
    } else if (platform == 23) {
      // The invite dialog is handled by routing the whole bridge URI through UrlRouter.
      UrlRouter.getInstance()
          .openUrl(getActivity(), uri.toString(), mEventParams);
    } else {
      // Builds a temporary Article from the page's URL and title to produce the share summary.
      // extraInt is the one-key platform from ShareConfigModel, or 0 when there is no config. The
      // outcome comes back through shareListener.
      Article article = Article.createShareArticle(articleUrl, title);
      ShareConfigModel shareSettings = ShareConfigModel.getInstance();
      int extraInt = shareSettings != null ? shareSettings.getOneKeyPlatform() : 0;
      EventParams shareParams = new EventParams(mEventParams, getClass());
      shareParams.putString("share_position", StatEventParams.ViewTypeRegistry.TOOL_BAR.getName());
      ShareProxyActivity.start(activity,
          article.getShareSummary(activity, platform, extraInt, shareParams),
          shareListener);
    }
  }

  /**
   * Merges the extra JSON and the bridge's base app log event into a legacy ArticleShare event. It
   * sends that event, then its v3 form with the extra merged again. A null summary leaves
   * mSystemShareChannel null.
   */
  private void reportArticleShare(final String mArticleShareType, final JSONObject shareExtra,
      final Context context, final IShareSummary summary) {
    AppEvents.ArticleShare shareEvent = new AppEvents.ArticleShare();
    shareEvent.mArticleShareType = mArticleShareType;
    shareEvent.mSystemShareChannel = summary == null ? null : summary.getChannelLable();
    shareEvent.combineJsonObject(shareExtra);
    shareEvent.combineEvent(mAppLogEvent);

    // mIsSilent is 1 only for a "facebook" or "twitter" type when the user is logged into that
    // account. Any other type, including null, gives 0.
    if ((shareEvent.mArticleShareType != null) && ((
        shareEvent.mArticleShareType.equals(
            "facebook") && FacebookLoginManager.isLoggedIn())
        || (shareEvent.mArticleShareType.equals("twitter")
        && TwitterLoginManager.getInstance().isLoggedIn()))) {
      shareEvent.mIsSilent = 1;
    } else {
      shareEvent.mIsSilent = 0;
    }

    EventReporter.reportEvent(shareEvent);
    BaseV3Event v3Event = shareEvent.toV3(mEventParams);
    if (shareExtra != null) {
      v3Event.combineJsonObjectV3(shareExtra.toString());
    }
    EventReporter.reportEvent(v3Event);
  }

  /**
   * Receives the share outcome from ShareProxyActivity. Every callback returns early on a null
   * summary, so nothing is reported then.
   */
  ShareListener shareListener = new ShareListener() {
    @Override
    public void onShareStart(IShareSummary summary) {
      if (summary == null) {
        return;
      }

      // Only share type 18 is reported at start. It goes out under the "system" type with the
      // toolbar position and the label of the chosen channel.
      if (summary.getShareType() == 18) {
        try {
          JSONObject systemShareExtra = new JSONObject();
          systemShareExtra.put("position", StatEventParams.ViewTypeRegistry.TOOL_BAR.getValue());
          systemShareExtra.put("system_share_channel", summary.getChannelLable());
          reportArticleShare("system", systemShareExtra,
              BaseApplication.getInstance(), summary);
        } catch (JSONException e) {
          e.printStackTrace();
          Crashlytics.logException(e);
        }
      }
    }

    @Override
    public void onShareSuccess(IShareSummary summary) {
      if (summary == null) {
        return;
      }

      try {
        // shareExtra is null until a reporting share has happened, so it is created here. Because
        // it is changed in place, the channel label written next stays on the field for later
        // shares.
        if (shareExtra == null) {
          shareExtra = new JSONObject();
        }
        shareExtra.put("system_share_channel", summary.getChannelLable());
        // The reported channel name comes from the numeric share type, not from the channel label
        // stored just above.
        String shareChannel = ShareActionFactory.ShareChannelNames.getChannelName(summary.getShareType());
        reportSystemShare(shareChannel, shareExtra, BaseApplication.getInstance(), "success");
        ToastUtil.show(R.string.share_posted, Toast.LENGTH_LONG);
      } catch (JSONException e) {
        e.printStackTrace();
        Crashlytics.logException(e);
      }
    }

    @Override
    public void onShareError(IShareSummary summary, ShareException e) {
      if (summary == null) {
        return;
      }

      try {
        if (shareExtra == null) {
          shareExtra = new JSONObject();
        }
        shareExtra.put("system_share_channel", summary.getChannelLable());
        String shareChannel = ShareActionFactory.ShareChannelNames.getChannelName(summary.getShareType());
        reportSystemShare(shareChannel, shareExtra, BaseApplication.getInstance(), "fail");
        // Share type 1 with an exception shows the exception's own message; every other failure
        // shows the generic failure string.
        if(summary.getShareType() == 1 && e!=null){
          ToastUtil.show(e.getMessage(), Toast.LENGTH_LONG);
        }else{
          ToastUtil.show(R.string.share_failed, Toast.LENGTH_LONG);
        }
      } catch (JSONException ex) {
        ex.printStackTrace();
        Crashlytics.logException(e);
      }
    }

    @Override
    public void onShareCancel(IShareSummary summary) {
      if (summary == null) {
        return;
      }

      try {
        if (shareExtra == null) {
          shareExtra = new JSONObject();
        }
        shareExtra.put("system_share_channel", summary.getChannelLable());
        String shareChannel = ShareActionFactory.ShareChannelNames.getChannelName(summary.getShareType());
        reportSystemShare(shareChannel, shareExtra, BaseApplication.getInstance(), "cancel");
      } catch (JSONException e) {
        e.printStackTrace();
        Crashlytics.logException(e);
      }
    }
  };

  /**
   * Result counterpart of reportArticleShare, tagging the event with success, fail or cancel.
   * mSystemShareChannel is not assigned in this method, so the silent check sees only what the
   * event class or the merged data set on it.
   */
  private void reportSystemShare(final String mShareChannel, final JSONObject shareExtra,
      final Context context, final String mResultType) {
    AppEvents.ArticleShareResult shareEvent = new AppEvents.ArticleShareResult();
    shareEvent.mShareChannel = mShareChannel;
    shareEvent.combineJsonObject(shareExtra);
    shareEvent.combineEvent(mAppLogEvent);
    shareEvent.mResultType = mResultType;

    if ((shareEvent.mSystemShareChannel != null) && ((
        shareEvent.mSystemShareChannel.equals("facebook") && FacebookLoginManager.isLoggedIn())
        || (shareEvent.mSystemShareChannel.equals("twitter")
        && TwitterLoginManager.getInstance().isLoggedIn()))) {
      shareEvent.mIsSilent = 1;
    } else {
      shareEvent.mIsSilent = 0;
    }

    EventReporter.reportEvent(shareEvent);
    BaseV3Event v3Event = shareEvent.toV3(mEventParams);
    if (shareExtra != null) {
      v3Event.combineJsonObjectV3(shareExtra.toString());
    }
    EventReporter.reportEvent(v3Event);
  }

  /**
   * Does no sharing itself; it passes type and position to the native callback under the key
   * "shareArticle". position is null when log_extra is absent or malformed. optString gives ""
   * when log_extra lacks a position key.
   */
  private void shareArticle(Uri uri) {
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    String logExtra = getQueryString(uri, "log_extra");
    String position = null;
    try {
      if (logExtra != null) {
        JSONObject json = new JSONObject(logExtra);
        position = json.optString("position");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String type = getQueryString(uri, "type");
    Map<String, String> data = new HashMap<>();
    data.put("type", type);
    data.put("position", position);
    if (callback != null) {
      callback.onJsBridgeRequestCallback(true, data, "shareArticle");
    }
  }

  /**
   * Finishes the current activity unless it is the main page, so the page cannot close the main
   * screen this way.
   */
  private void back(Uri uri) {
    Activity activity = getActivity();
    if (!BottomTabRouter.isMainPageActivity(activity)) {
      activity.finish();
    }
  }

  /**
   * An intent is built only when group_id is above 0; the defaults are 0 for the group and item
   * ids and 1 for detail_type. Any exception while building leaves intent null, so nothing starts.
   */
  private void openDetail(Uri uri) {
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    Intent intent = null;
    try {
      if (Logger.isDebugEnabled()) {
        Logger.debug("AdsAppActivity", "detail start");
      }
      long groupId = getQueryLong(uri, "group_id", 0L);
      long itemId = getQueryLong(uri, "item_id", 0L);
      int aggrType = parseQueryInt(uri, "aggr_type");
      String logExtra = getQueryString(uri, "log_extra");
      String section = getQueryString(uri, "section");
      int detailType = getQueryInt(uri, "detail_type", 1);
      boolean jumpComment = uri != null && parseFlag(uri.getQueryParameter("showcomment"));
      boolean isNoHw = uri != null && parseFlag(uri.getQueryParameter("no_hw"));
      if (groupId > 0) {
        // Registers the group id in StartParamCache before the detail screen is launched.
        StartParamCache.put(new StartParamCache.StartParam(groupId));
        String gdLabel = getQueryString(uri, "gd_label");
        Intent detailIntent;
        // Large-card detail types open the video screen, and all other types open the article
        // detail screen.
        if (CellRefListUtils.isLargeCardStyle(detailType)) {
          detailIntent = DetailNavigator.getInstance().createVideoIntent(activity);
        } else {
          detailIntent = DetailNavigator.getInstance().createDetailIntent(activity);
        }
        detailIntent.putExtra("view_single_id", true);
        detailIntent.putExtra("group_id", groupId);
        detailIntent.putExtra("item_id", itemId);
        detailIntent.putExtra("aggr_type", aggrType);
        detailIntent.putExtra("detail_type", detailType);
        detailIntent.putExtra("section", section);
        if (!StringUtils.isEmpty(logExtra)) {
          detailIntent.putExtra("log_extra", logExtra);
        }
        // Without gd_label, the detail source falls back to the JSON {"Source":"Open Url"}.
        if (!StringUtils.isEmpty(gdLabel)) {
          detailIntent.putExtra("detail_source", gdLabel);
        } else {
          try {
            JSONObject obj = new JSONObject();
            obj.put("Source", "Open Url");
            detailIntent.putExtra("detail_source", obj.toString());
          } catch (Exception e) {
            // just ignore
          }
        }
        // Uses a fresh EventParams with a fixed enter_from instead of mEventParams, so the page's
        // earlier event context does not carry over.
        EventParams eventParams = new EventParams(JsBridgeHandler.class);
        eventParams.put("enter_from", "click_open_url");
        detailIntent.putExtras(eventParams.attachToBundle((Bundle) null));

        // These extras are added only when true, so the target screen's own defaults apply
        // otherwise.
        if (isNoHw) {
          detailIntent.putExtra("bundle_no_hw_acceleration", isNoHw);
        }

        if (jumpComment) {
          detailIntent.putExtra("is_jump_comment", jumpComment);
        }
        intent = detailIntent;
      }
    } catch (Exception e) {
    }

    if (intent != null) {
      activity.startActivity(intent);
    }
  }

  /**
   * True only for exactly "1"; "true", "01", empty and null all give false.
   */
  protected static boolean parseFlag(String value) {
    return !StringUtils.isEmpty(value) && "1".equals(value);
  }

  private void openLocation(Uri uri) {
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    Intent it = new Intent(activity, CityPickRegistry.activityClass);
    // show_ime is on only when its parsed value is exactly 1. current_tab is passed only when
    // opened from the main page.
    it.putExtra("show_ime", parseQueryInt(uri, "show_ime") == 1);
    if (BottomTabRouter.isMainPageActivity(activity)) {
      it.putExtra("current_tab", BottomTabRouter.getCurrentTab(activity));
    }
    activity.startActivity(it);
  }

  /**
   * Always returns true. Native handlers get the first chance; otherwise an empty method or "get"
   * in any case means GET, and "post" in any case means POST. Any other method, for example "PUT",
   * gets the generic unknown-error reply.
   */
  private boolean request(Uri uri) {
    String url = getQueryString(uri, "url");
    String queryData = getQueryString(uri, "queryData");
    String key = getQueryString(uri, "key");
    String method = getQueryString(uri, "method");
    String callback = getQueryString(uri, "callback");
    if (handleNativeRequest(uri, queryData, method, key, callback)) {
      return true;
    }

    boolean isGet = StringUtils.isEmpty(method) || "GET".equalsIgnoreCase(method);
    boolean isPost = !isGet && "POST".equalsIgnoreCase(method);
    if (isGet || isPost) {
      requestAndCallback(isGet, url, key, callback, queryData);
    } else {
      callbackError(callback, key);
    }
    return true;
  }

  /**
   * Gives NativeProfileRecommendCard the chance to answer the page itself. A true result means it
   * took over the reply, so no HTTP request is made.
   */
  private boolean handleNativeRequest(Uri uri, String queryData, String method, String key,
      String callback) {
    if (NativeProfileRecommendCard.handleRecommendSchema(this, queryData, key, callback)) {
      return true;
    }
    return false;
  }

  /**
   * Sends the full response to the page first. It then hands key and queryData to the native
   * callback, passing the page's callback name as the key argument. optString yields "" for a
   * missing field.
   */
  private void callbackWithResult(String callback, JSONObject object) {
    sendCallback(callback, object);
    if (this.callback != null) {
      Map<String, String> data = new HashMap<>();
      data.put("key", object.optString("key"));
      data.put("queryData", object.optString("queryData"));
      this.callback.onJsBridgeRequestCallback(true, data, callback);
    }
  }

  private void callbackError(String callback, String key) {
    callbackErrorMessage(callback, R.string.ss_error_unknown, key);
  }

  /**
   * Needs an activity to resolve the message string; without one it returns quietly and the page
   * gets no reply. The page receives {"key", "message":"fail", "error_message"}, and the native
   * callback gets success=false with only the key.
   */
  private void callbackErrorMessage(String callback, int resId, String key) {
    if (getActivity() == null) {
      return;
    }
    try {
      JSONObject object = new JSONObject();
      object.put("key", key);
      object.put("message", "fail");
      object.put("error_message", getActivity().getString(resId));
      sendCallback(callback, object);
      if (this.callback != null) {
        Map<String, String> data = new HashMap<>();
        data.put("key", object.optString("key"));
        this.callback.onJsBridgeRequestCallback(false, data, callback);
      }
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * The network call runs on the background scheduler and the result is delivered on the main
   * thread. For GET, queryData must be a JSON object whose entries become request headers; for
   * example {"a":"1"} sends header a with value 1. For POST, queryData is sent unchanged as the
   * body.
   */
  private void requestAndCallback(final boolean isGet, final String url, final String key,
      final String callback, final String queryData) {
    Observable.create(new Observable.OnSubscribe<String>() {
      @Override
      public void call(Subscriber<? super String> subscriber) {
        String resStr = null;
        try {
          if (isGet) {
            Map<String, Object> headers = new HashMap<>();

            try {
              if (queryData != null) {
                JSONObject headersObject = new JSONObject(queryData);
                Iterator<String> keys = headersObject.keys();
                while (keys.hasNext()) {
                  String k = keys.next();
                  headers.put(k, headersObject.optString(k));
                }
              }
            } catch (JSONException e) {
              // Malformed queryData triggers an error reply, but the GET still goes out with
              // whatever headers were collected before the parse failed.
              callbackError(callback, key);
            }

            resStr = ArticleApiClient.getInstance().getJsBridgeRequest(url, headers);
          } else {
            resStr = ArticleApiClient.getInstance().postJsBridgeRequest(url, queryData);
          }
        } catch (Exception e) {
          subscriber.onError(e);
        }
        subscriber.onNext(resStr);
        subscriber.onCompleted();
      }
    })
        .subscribeOn(ThreadPools.backgroundScheduler())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<String>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
            // The exception is mapped to an error type and then to a user-facing string resource
            // for the page's error reply.
            int errorType = NetworkServiceHelper.mapExceptionToErrorType(getActivity(), e);
            int errResId = NetworkServiceHelper.getErrorStringResId(errorType);
            callbackErrorMessage(callback, errResId, key);
          }

          @Override
          public void onNext(String res) {
            handleResponse(res);
          }

          // The response must parse as JSON and pass isApiSuccess; otherwise, or on a null
          // response, the page gets the generic error. key and queryData are added so the page can
          // match the reply to its request.
          void handleResponse(String res) {
            try {
              JSONObject object = new JSONObject(res);
              if (AbsApiThread.isApiSuccess(object)) {
                object.put("key", key);
                object.put("queryData", queryData);
                callbackWithResult(callback, object);
              } else {
                callbackError(callback, key);
              }
            } catch (Exception e) {
              callbackError(callback, key);
            }
          }
        });
  }

  /**
   * Answers the page with success before any update work runs. It then stores the new category
   * data, resets the feed state kept under (1, category), writes it back, and asks ArticleStore to
   * refresh the category.
   */
  private void updateCategory(Uri uri) {
    if (getActivity() == null) {
      return;
    }
    final String category = getQueryString(uri, "category");
    String data = getQueryString(uri, "data");
    String callback = getQueryString(uri, "callback");
    try {
      JSONObject object = new JSONObject();
      object.put("message", "success");

      sendCallback(callback, object);
    } catch (JSONException e) {
      Logger.logException(e);
    }

    CategoryManager.getInstance().updateCategoryItem(category, data);

    FeedLoadState feedLoadState =
        AppData.getInstance().getLocalFeedKey(1, category);
    feedLoadState.reset();
    AppData.getInstance()
        .putFeedState(feedLoadState, 1, category);

    new BackgroundTask() {
      @Override
      public void run() {
        ArticleStore.getInstance().refreshCategory(category);
      }
    }.run();
  }

  /**
   * Waits for the extra JSON source and builds the browser intent on the main thread for each
   * emitted value. Errors from the source are ignored, so nothing opens in that case.
   */
  private void openWebview(Uri uri) {
    final Context context = getActivity();
    if (context == null) {
      return;
    }
    getExtJsonSource().getObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
          }

          @Override
          public void onNext(Object ext) {
            launchIntent((JSONObject) ext);
          }

          private void launchIntent(JSONObject ext) {
            Intent intent = buildBrowserIntent(context, uri, ext);
            if (intent != null) {
              context.startActivity(intent);
            }
          }
        });
  }

  /**
   * Returns null when url is missing or when any step throws, so callers must check before
   * starting it. getQueryParameter already decodes the value, and URLDecoder decodes it once more
   * before the common parameters are appended.
   */
  public static Intent buildBrowserIntent(Context context, Uri uri, JSONObject ext) {
    Intent intent;
    try {
      intent = new Intent(context, BrowserActivity.class);
      String url = uri.getQueryParameter("url");
      intent.putExtra("bundle_page_type", uri.getQueryParameter("bundle_page_type"));
      if (StringUtils.isEmpty(url)) {
        return null;
      }
      url = URLDecoder.decode(url, "UTF-8");
      url = BaseApiClient.appendCommonParams(url);
      intent.setData(Uri.parse(url));
      intent.putExtra("hide_navigation_bar", parseQueryInt(uri, "hide_navigation_bar") == 1);
      int hideMoreButton = parseQueryInt(uri, "hide_more_button");
      intent.putExtra("bundle_user_webview_title", true);
      intent.putExtra("hide_more_button", hideMoreButton == 1);
      intent.putExtra("allows_custom_fragment",
          parseQueryInt(uri, "allows_custom_fragment") == 1);

      // With target=self, the activity AppData tracks as current is finished while the intent is
      // built, before the caller starts the new screen.
      String target = getQueryString(uri, "target");
      if (target != null && target.equals("self")) {
        AppData.getInstance().getCurrentActivity().finish();
      }
      intent.putExtra("bundle_only_portrait", getQueryBoolean(uri, "only_portrait"));
      if (ext != null) {
        intent.putExtra("ext_json", ext.toString());
      }
      String title = getQueryString(uri, "title");
      if (!StringUtils.isEmpty(title)) {
        intent.putExtra("title", title);
      }
      String key = uri.getQueryParameter("webview_track_key");
      if (!StringUtils.isEmpty(key)) {
        intent.putExtra("webview_track_key", key);
      }
      String bgColor = uri.getQueryParameter("background_color");
      if (!StringUtils.isEmpty(bgColor)) {
        intent.putExtra("status_bar_color", bgColor);
      }
      String pageName = uri.getQueryParameter("page_name");
      if (!StringUtils.isEmpty(pageName)) {
        intent.putExtra("page_name", pageName);
      }
    } catch (Exception e) {
      intent = null;
    }
    return intent;
  }

  private void showTip(Uri uri) {
    if (getActivity() == null) {
      return;
    }
    String msg = getQueryString(uri, "msg");
    // duration defaults to 2. A value of 2 or less gives a short toast, and anything larger, for
    // example 3, gives a long one.
    int duration = getQueryInt(uri, "duration", 2);
    if (TextUtils.isEmpty(msg)) {
      return;
    }
    ToastUtil.show(msg, duration <= 2 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
  }

  private void showAlert(Uri uri) {
    if (uri == null) {
      return;
    }
    // The whole bridge URI goes to AlertManager, and this handler is registered with it right
    // after.
    AlertManager alertManager = AppData.getInstance().getAlertManager();
    alertManager.openUrl(uri.toString());
    alertManager.setHybridHandler(this);
  }

  private void openNavigator(Uri uri) {
    Activity activity = getActivity();
    if (activity == null || uri == null) {
      return;
    }
    // The url parameter is opened with a generic VIEW intent, letting the system choose the app.
    String webUri = uri.getQueryParameter("url");
    if (TextUtils.isEmpty(webUri)) {
      return;
    }
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
  }

  private void openExplore() {
    Context context = mContextRef.get();
    if (context == null) {
      return;
    }
    // Starts ClassRefs.secondClass with from_intent set, using the context from mContextRef rather
    // than getActivity().
    Intent intent = new Intent(context, ClassRefs.secondClass);
    intent.putExtra("from_intent", true);
    context.startActivity(intent);
  }

  /**
   * Applies only when the context is an AbsSlideBackActivity. isScrolling=true turns slide-back
   * off and false turns it back on. The flag is set around the call to block nested calls.
   */
  private void preventScroll(Uri uri) {
    Context context = mContextRef.get();
    if (context == null || !(context instanceof AbsSlideBackActivity)) {
      return;
    }
    preventingScroll = true;
    boolean isScrolling = getQueryBoolean(uri, "isScrolling");
    ((AbsSlideBackActivity) context).setSlideEnabled(!isScrolling);
    preventingScroll = false;
  }

  /**
   * The key argument is "shareArticle" for share requests, or the page's callback name for network
   * request results.
   */
  public interface JsBridgeCallback {
    void onJsBridgeRequestCallback(boolean success, Map<String, String> otherData, String key);
  }
}
