package com.ss.android.application.app.schema;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.video.preload.PageCache;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.app.AppInfo;
import com.ss.android.framework.page.ArticleAbsActivity;
import com.ss.android.framework.statistic.ForegroundTracker;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.base.page.slideback.SlideExempt;
import com.ss.android.utils.UriUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.net.URLDecoder;

public abstract class AdsAppBaseActivity extends ArticleAbsActivity implements SlideExempt {

  protected SocialAccountManager appCore;
  /**
   * Set first by a dynamic or app-indexing link; the later fallbacks in handleLaunchIntent only
   * fill it while it is still null.
   */
  protected Uri dataUri;
  protected boolean fromSelf = false;
  protected boolean fromNotification = false;
  protected Bundle extraBundle;
  protected int launchSource = -1;
  protected String pendingTag = null;
  protected long enterTime = 0L;
  /**
   * Set only for app-indexing launches; together with googleApiClient it decides whether onStop
   * ends an indexing session.
   */
  private String appIndexUrl;
  private GoogleApiClient googleApiClient;
  /**
   * The scheme is the literal prefix followed by the aid, so it changes with AppInfo.getAid().
   */
  public static String getSnssdkScheme() {
    return "snssdk" + AppInfo.getAid();
  }

  /**
   * 将网页上的localsdk schema替换成本地的schema
   */
  public static String convertLocalScheme(String url) {
    String newUrl = url;
    if (!StringUtils.isEmpty(url)) {
      try {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        String appScheme = getSnssdkScheme();
        if ("sslocal".equals(scheme)) {
          newUrl = url.replace(scheme, appScheme);
        } else if ("localsdk".equals(scheme)) {
          newUrl = url.replace(scheme, appScheme);
        }
      } catch (Exception e) {
        newUrl = url;
      }
    }
    return newUrl;
  }

  public static boolean openUrl(Context context, String url) {
    return openUrlWithBundle(context, url, null);
  }

  /**
   * The bundle goes through to the router as is; the last argument is always null here.
   */
  public static boolean openUrlWithBundle(Context context, String url, Bundle bundle) {
    return UrlRouter.getInstance().openUrlWithBundle(context, url, bundle, null);
  }

  /**
   * Only sslocal and the app's snssdk scheme count; localsdk does not.
   */
  public static boolean isAppScheme(String scheme) {
    if (StringUtils.isEmpty(scheme)) {
      return false;
    }
    return "sslocal".equals(scheme) || getSnssdkScheme().equals(scheme);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Logger.isDebug()) {
      Logger.d("AdsAppBaseActivity", "onCreate start task_id = " + getTaskId());
    }
    Logger.d("PushDetail", "onCreate: " + AdsAppBaseActivity.class.getSimpleName());
    appCore = SocialAccountManager.getInstance();
    Intent intent = getIntent();
    if (intent == null) {
      return;
    }
    Bundle bundle = intent.getExtras();
    long googleTime = -1;
    if (bundle != null) {
      googleTime = bundle.getLong("google.sent_time", -1);
    }
    if (googleTime > 0) {
      handleNotificationPush(intent);
    }
    handleLaunchIntent(intent);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Destruction follows shortly after every launch because onResume finishes the activity, so
    // the page cache is cleared each time.
    PageCache.getInstance().clear();
  }

  /**
   * replaceExtras swaps all original extras for the new bundle, so any key not copied here,
   * open_url included, is gone afterwards. routePushUrl may also set the intent data and
   * is_from_self first.
   */
  private void handleNotificationPush(Intent intent) {
    if (intent == null || intent.getExtras() == null) {
      return;
    }
    Bundle extras = intent.getExtras();
    Bundle bundle = new Bundle();
    // 判断跳转链接
    routePushUrl(extras.getString("open_url"), intent, bundle);

    if (intent != null) {
      bundle.putBoolean("from_notification", true);
      bundle.putInt("msg_from", 4);
      String extraString = extras.getString("push_extra");
      if (!StringUtils.isEmpty(extraString)) {
        bundle.putString("message_push_extra", extraString);
      }
      // Ids arrive as strings; "123" becomes 123, while a missing or non-numeric value such as
      // "abc" becomes -1.
      bundle.putLong("message_group_id", parseLongOrDefault(extras.getString("group_id")));
      bundle.putLong("message_msg_id", parseLongOrDefault(extras.getString("id")));
      bundle.putInt("map_params_key", extras.getInt("map_params_key", -1));

      EventParams params = new EventParams(eventParamHelper, AdsAppBaseActivity.class);
      params.putString("enter_from", "click_news_notify");
      params.attachToBundle(bundle);
      intent.replaceExtras(bundle);
    }
  }

  /**
   * 路由push跳转链接
   *
   * @param pushUrl 跳转链接
   * @param intent 导航到的intent
   * @param bundle 参数
   */
  private void routePushUrl(String pushUrl, Intent intent, Bundle bundle) {
    if (StringUtils.isEmpty(pushUrl)) {
      return;
    }
    Uri uri = Uri.parse(pushUrl);
    String scheme = uri.getScheme();
    String authority = uri.getHost();
    if ("sslocal".equals(scheme) && "webview".equals(authority)) {
      Intent webViewIntent = buildWebViewIntent(this, uri);
      if (webViewIntent != null) {
        startActivity(webViewIntent);
      }
    } else {
      /*
       * 将push的scheme为sslocal的协议转化为snssdk的协议
       */
      if ("sslocal".equals(scheme)) {
        pushUrl = convertLocalScheme(pushUrl);
      }
      uri = Uri.parse(pushUrl);
      if (intent != null && uri != null) {
        intent.setData(uri);
      }
      if (isAppScheme(scheme) && bundle != null) {
        bundle.putBoolean("is_from_self", true);
      }
    }
  }

  /**
   * URI sources are tried in order: dynamic link, app-indexing link, intent data, then the
   * open_url extra. shouldDefer is true only for the first two and is passed to the router. The
   * referrer keeps the link label unless from_notification replaces it with "Click Notification".
   * Failing that, app_launch_by is used, then "click_lock_screen" for enter_from=screen_lock, else
   * "Deep Link".
   */
  private void handleLaunchIntent(Intent intent) {
    String referrer = "";
    boolean shouldDefer = isDynamicLink();
    if (shouldDefer) {
      Uri dynamicLink = Uri.parse(AppIndexingUtils.stripScheme(getIntent().getDataString()));
      dataUri = dynamicLink;
      referrer = "Dynamic Link";
    } else {
      boolean shouldDeferAppIndexing = isAppIndexingLink();
      if (shouldDeferAppIndexing) {
        appIndexUrl = getIntent().getDataString();
        toggleAppIndexing(true);
        String deepLink = AppIndexingUtils.getAppIndexingDeepLink(appIndexUrl);
        if (!TextUtils.isEmpty(deepLink)) {
          Uri appIndexUri = Uri.parse(deepLink);
          dataUri = appIndexUri;
        }
        referrer = "App Indexing";
      }
      shouldDefer = shouldDeferAppIndexing;
    }

    String action = intent.getAction();
    fromSelf = intent.getBooleanExtra("is_from_self", false);
    extraBundle = intent.getBundleExtra("append_extra");

    if (dataUri == null) {
      dataUri = intent.getData();
    }
    if (dataUri == null) {
      try {
        // A missing open_url makes Uri.parse throw; the exception is swallowed and dataUri stays
        // null, which leads to the main-launch fallback.
        dataUri = Uri.parse(intent.getStringExtra("open_url"));
      } catch (Throwable e) {
        // ignore
      }
    }
    boolean handled = false;
    if (dataUri != null) {
      fromNotification = intent.getBooleanExtra("from_notification", false);

      if (fromNotification) {
        referrer = "Click Notification";
      }
      if (StringUtils.isEmpty(referrer)) {
        referrer = dataUri.getQueryParameter("app_launch_by");
      }
      if (StringUtils.isEmpty(referrer)) {
        String enter_from = dataUri.getQueryParameter("enter_from");
        if (TextUtils.equals(enter_from, "screen_lock")) {
          referrer = "click_lock_screen";
        } else {
          referrer = "Deep Link";
        }
      }

      ForegroundTracker.setAppLaunchBy(referrer);
      Logger.d("PushDetail", "setAppLaunchBy: " + referrer);
      if (fromNotification) {
        handled = UrlRouter.getInstance().openNotification(this, intent);
        Logger.d("PushDetail", "performance: AdsAppBaseActivity.startActivity");
      } else {
        handled =
            UrlRouter.getInstance().openUrlWithOptions(this, dataUri.toString(), null, shouldDefer,
                null);
      }
    }

    // Reached when there is no URI or the router declined it. Push launches (msg_from 4) add
    // CLEAR_TOP and NEW_TASK to the fixed package's launch intent.
    if (!handled) {
      Intent mainIntent = IntentHelper.getLaunchIntent(this, "com.ss.android.article.topbuzzvideo.india");
      int msgFrom = intent.getIntExtra("msg_from", -1);
      if (msgFrom == 4) {
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      startActivity(mainIntent);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (Logger.isDebug()) {
      Logger.d("AdsAppBaseActivity", "onNewIntent start task_id = " + getTaskId());
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Every resume finishes the activity, so it never stays on screen; the target was already
    // started from onCreate.
    finish();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    // End app index tracking.
    toggleAppIndexing(false);
    super.onStop();
  }

  /**
   * On true a new client is built, connected and a view action started for appIndexUrl. On false
   * the session is ended only when both client and URL are set; both are then cleared, so a later
   * onStop does nothing.
   */
  private void toggleAppIndexing(boolean indexOn) {
    if (indexOn) {
      // Connect your client. Must be done before calling AppIndex API
      googleApiClient =
          new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
      googleApiClient.connect();
      AppIndex.AppIndexApi.start(googleApiClient,
          AppIndexingUtils.buildViewAction("title", appIndexUrl));
      if (Logger.isDebug()) {
        Logger.i("AdsAppBaseActivity", "refreshCategories end: app index handled: "
            + appIndexUrl);
      }
    } else {
      if (googleApiClient != null && !TextUtils.isEmpty(appIndexUrl)) {
        AppIndex.AppIndexApi.end(googleApiClient,
            AppIndexingUtils.buildViewAction("title", appIndexUrl));
        googleApiClient.disconnect();
        googleApiClient = null;
        appIndexUrl = null;
        if (Logger.isDebug()) {
          Logger.i("AdsAppBaseActivity", "onStop end: app index handled");
        }
      }
    }
  }

  /**
   * True only for an http or https intent whose host matches the fixed host string; every other
   * scheme gives false.
   */
  protected boolean isDynamicLink() {
    Intent intent = getIntent();
    if (intent == null) {
      return false;
    }
    String scheme = getIntent().getScheme();

    if ("https".equals(scheme) || "http".equals(scheme)) {
      String host = getIntent().getData().getHost();
      if (!TextUtils.isEmpty(host) && host.equals("snssdk1211")) {
        return true;
      }
    }

    return false;
  }

  /**
   * Requires ACTION_VIEW, http or https, a host equal to either resource host, and a first path
   * segment that equals the prefix resource once wrapped in slashes. For example, path "/abc/xyz"
   * is compared as "/abc/"; with no segments the compared text is "/null/".
   */
  protected boolean isAppIndexingLink() {
    if (getIntent() == null || !android.content.Intent.ACTION_VIEW.equals(getIntent().getAction())) {
      return false;
    }

    String scheme = getIntent().getScheme();

    if ("https".equals(scheme) || "http".equals(scheme)) {
      if (getIntent().getData() != null) {
        String host = getIntent().getData().getHost();
        if (getString(R.string.app_indexing_host).equals(host)
            || getString(R.string.app_indexing_host_1).equals(host)) {

          String prefix = null;
          if (getIntent().getData().getPathSegments() != null
              && !getIntent().getData().getPathSegments().isEmpty()) {
            prefix = getIntent().getData().getPathSegments().get(0);
          }

          if (getString(R.string.app_indexing_prefix).equals("/" + prefix + "/")) {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Builds a BrowserActivity intent from an sslocal://webview uri.
   *
   * @param context
   * @param webViewUri sslocal://webview?url=...&title=...&webview_track_key=...&load_no_cache=1&hide_bar=1
   * @return the browser intent, or null if the uri has no url parameter
   */
  public static Intent buildWebViewIntent(Context context, Uri webViewUri) {
    Intent intent = null;
    try {
      intent = new Intent(context, BrowserActivity.class);
      String url = webViewUri.getQueryParameter("url");
      if (StringUtils.isEmpty(url)) {
        // 如果没有url参数的话，属于异常跳转，不处理
        intent = null;
        return intent;
      }
      url = URLDecoder.decode(url, "UTF-8");

      intent.setData(Uri.parse(url));
      String title = webViewUri.getQueryParameter("title");
      if (!StringUtils.isEmpty(title)) {
        intent.putExtra("title", title);
      }
      String webviewTrackKey = webViewUri.getQueryParameter("webview_track_key");
      if (!StringUtils.isEmpty(webviewTrackKey)) {
        intent.putExtra("webview_track_key", webviewTrackKey);
      }
      boolean loadNoCache = UriUtils.parseBooleanParam(webViewUri, "load_no_cache");
      if (loadNoCache) {
        intent.putExtra("bundle_load_no_cache", true);
      }
      boolean hideBar = UriUtils.parseBooleanParam(webViewUri, "hide_bar");
      if (hideBar) {
        intent.putExtra("show_white_back_btn", true);
        intent.putExtra("hide_navigation_bar", true);
      }
    } catch (Exception e) {
      intent = null;
    }
    return intent;
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (Logger.isDebug()) {
      Logger.d("AdsAppBaseActivity", "onPause start task_id = " + getTaskId());
    }
  }

  /**
   * Empty text gives -1 without logging, and a non-numeric or overflowing value gives -1 after
   * logging; for example, "99999999999999999999" exceeds the long range.
   */
  private long parseLongOrDefault(String longText) {
    if (StringUtils.isEmpty(longText)) {
      return -1;
    }
    long msgId = -1;
    try {
      msgId = Long.valueOf(longText);
    } catch (NumberFormatException e) {
      Logger.e("AdsAppBaseActivity", "Parse Push Message Error:" + e.toString());
    }
    return msgId;
  }
}
