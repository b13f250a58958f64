/*
 * Turns a URL string into in-app navigation. openUrlWithOptions parses the URL once and fills
 * enter-from data into the bundle and event params. It then checks the scheme and host against a
 * fixed order of cases, and each case hands the URI to a builder that either returns an Intent or
 * starts an activity itself. Built intents go through startActivityWithFlags, which adds the
 * new-task flag, task-stay markers and a click timestamp before starting. openNotification and
 * openDetail are further entry points that prepare a bundle or an intent and then feed the same
 * path. The static query helpers at the end share a -1 "missing" result, which the OrDefault
 * variants replace with a caller-chosen value.
 */
package com.ss.android.application.app.schema;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.common.utility.Logger;
import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.feedback.FeedRepository;
import com.ss.android.application.app.mainpage.init.BottomTabRouter;
import com.ss.android.application.app.mine.PrivacySettingActivity;
import com.ss.android.application.app.nativeprofile.entry.ProfileIntentBuilder;
import com.ss.android.application.app.notify.delay.DelayShowModel;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.stats.NotifyStatsReporter;
import com.ss.android.application.app.search.SearchActivityHolder;
import com.ss.android.application.article.article.CellRefListUtils;
import com.ss.android.application.article.comment.commentdetail.CommentDetailActivity;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.detail.StartParamCache;
import com.ss.android.application.article.detail.abemaTV.AbemaBrowserActivity;
import com.ss.android.application.article.feed.CategoryActivity;
import com.ss.android.application.article.notification.init.NotificationModuleRegistry;
import com.ss.android.application.article.subscribe.ClassRefs;
import com.ss.android.application.social.ProfileNavigator;
import com.ss.android.buzz.arouter.ArouterManager;
import com.ss.android.buzz.event.NotificationEnterTracker;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.app.AppInfo;
import com.ss.android.framework.permission.PermissionUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.kit.string.StringUtils;

import java.net.URLDecoder;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Holds no routing state apart from the singleton. Every call builds its intents only from the
 * URI, bundle and event params it is given, so results never depend on earlier calls.
 */
public class UrlRouter {

  /**
   * Declared volatile so that the double-checked locking in getInstance hands other threads a
   * fully constructed router and not a half-published reference.
   */
  private volatile static UrlRouter instance;

  /**
   * The outer null test skips the lock once the router exists. The inner test, made while holding
   * the class lock, stops two threads that both saw null from each creating an instance.
   */
  public static UrlRouter getInstance() {
    if (instance == null) {
      synchronized (UrlRouter.class) {
        if (instance == null) {
          instance = new UrlRouter();
        }
      }
    }
    return instance;
  }

  private UrlRouter() {
  }

  // -------------------------- PUBLIC API-----------------------------------//
  public boolean openUrl(Context context, String url, EventParams eventParams) {
    // Passes no inherited bundle and no new-task flag. A null eventParams is replaced with a fresh
    // EventParams inside openUrlWithOptions, so callers may pass null.
    return openUrlWithBundle(context, url, null, eventParams);
  }

  // Bundle包含页面之间继承的关系参数
  public boolean openUrlWithBundle(Context context, String url, Bundle bundle,
      EventParams eventParams) {
    // Keeps the caller's bundle, whose values the builders may read or copy into the target
    // intent, and still leaves the new-task flag off.
    return openUrlWithOptions(context, url, bundle, false, eventParams);
  }

  // 参数：newTaskFlag 是否是新任务
  public boolean openUrlWithOptions(Context context, String url, Bundle bundle,
      boolean newTaskFlag, EventParams eventParams) {
    // Any exception thrown by a branch or builder is caught at the end and reported as false. A
    // true result means a branch claimed the URL, not always that an activity started:
    // startActivityWithFlags silently skips a null intent.
    try {
      if (context == null || StringUtils.isEmpty(url)) {
        return false;
      }

      // check for deep link
      Uri uri = Uri.parse(url);
      String scheme = uri.getScheme();
      boolean isAppScheme = isAppScheme(scheme);
      String host = uri.getHost();

      // Created here so that the enter-from helpers and every later branch always have a params
      // object to write into.
      if (eventParams == null) {
        eventParams = new EventParams(UrlRouter.class);
      }

      SchemaEnterFromHelper.logAppShortcut(uri);

      // Reassigned because the helper returns the bundle to use from now on. Later branches must
      // read this value, not the caller's original argument.
      bundle = SchemaEnterFromHelper.extractEnterFromBundle(uri, bundle, eventParams);

      // Computed once for every URL, but only a URL with the detail host and stay_tt=0 turns it
      // false (see shouldStayInTask).
      boolean stayTask = shouldStayInTask(uri);

      // Web URLs are tested before any scheme or host, so a URL that IntentHelper treats as web
      // never reaches the host cases below. The need_common_params flag comes only from the
      // bundle, never from the URL.
      if (IntentHelper.isWebUrl(url)) {
        boolean needCommonParam = bundle != null
            && bundle.getBoolean("need_common_params", false);
        return openBrowser(context, uri, needCommonParam, bundle);
      }
      if ("intent".equals(scheme)) {
        return openIntentUri(context, uri);
      }

      if ("market".equals(scheme)) {
        return openMarket(context, uri);
      }

      if ("whatsapp".equals(scheme)) {
        return openWhatsApp(context, uri);
      }

      // From here on, host checks ignore the scheme, so any scheme carrying this host is routed
      // here, not only the app scheme.
      if ("webview".equals(host)) {
        return openWebView(context, uri);
      }

      if ("fantasy".equals(host)) {
        com.ss.android.application.fantasy.FantasyLauncher.open(context, uri.getQueryParameter("enter_from"), false);
        return true;
      }

      // Matches a scheme starting with "gp", or the app scheme with host "gp". The package_name
      // query value is passed to IntentHelper.openPackage, and the branch returns true whatever
      // that call does.
      if ((!StringUtils.isEmpty(scheme) && scheme.startsWith("gp")) || (isAppScheme && host
          .equals("gp"))) {
        String pkg = getParameterString(uri, "package_name");
        IntentHelper.openPackage(context, pkg);
        return true;
      }

      // Also accepts host "topbuzz" with path "/buzz/detail", because host and path are joined
      // before the compare. openDetail returns null when group_id is missing or not positive;
      // nothing starts then, yet true is returned.
      if ("detail".equals(host) || ("topbuzz/buzz/detail").equals(host + uri.getPath())) {
        Intent intent = openDetail(context, url, bundle);
        SchemaEnterFromHelper.applyEnterFromExtras(bundle, eventParams, intent);
        startActivityWithFlags(context, intent, newTaskFlag, stayTask);
        return true;
      }

      if ("channel".equals(host)) {
        Intent intent = buildCategoryIntent(context, url, bundle);
        SchemaEnterFromHelper.applyEnterFromExtras(bundle, eventParams, intent);
        startActivityWithFlags(context, intent, newTaskFlag, stayTask);
        return true;
      }
      // A scheme parameter beginning with "invite_page" is consumed here with true and no
      // navigation at all.
      if ("cold_boot_detail".equals(host)) {
        String schemeUri = getParameterString(uri, "scheme");
        if (!TextUtils.isEmpty(schemeUri) && schemeUri.startsWith("invite_page")) {
          return true;
        }
        Intent intent = buildColdBootDetailIntent(context, url, bundle);
        SchemaEnterFromHelper.applyEnterFromExtras(bundle, eventParams, intent);
        startActivityWithFlags(context, intent, newTaskFlag, stayTask);
        return true;
      }

      // Shares the cold-boot builder, so the same priority applies: channel_id first, then
      // search_query, then group_id.
      if ("kakaolink".equals(host)) {
        Intent intent = buildColdBootDetailIntent(context, url, bundle);
        SchemaEnterFromHelper.applyEnterFromExtras(bundle, eventParams, intent);
        startActivityWithFlags(context, intent, newTaskFlag, stayTask);
        return true;
      }

      if ("main".equals(host)) {
        Intent intent = buildMainIntent(context, url, bundle);
        SchemaEnterFromHelper.applyEnterFromExtras(bundle, eventParams, intent);
        startActivityWithFlags(context, intent, newTaskFlag, stayTask);
        return true;
      }

      // Unlike the detail branches, a null feedback intent is reported as false here.
      if ("feedback".equals(host)) {
        Intent intent = buildFeedbackIntent(context, url, bundle);
        if (intent == null) {
          return false;
        }
        SchemaEnterFromHelper.applyEnterFromExtras(bundle, eventParams, intent);
        startActivityWithFlags(context, intent, newTaskFlag, stayTask);
        return true;
      }
      // Requests navigation through ARouter with a fixed entry position of "push", yet returns
      // false, so callers treat this URL as unhandled.
      if ("feedback_detail".equals(host)) {
        ARouter
            .getInstance()
            .build("/topbuzz/myfeedback")
            .withString("enter_feedback_position", "push")
            .withString(
                "key_appkey", "YOUR_FEEDBACK_APP_KEY"
            ).navigation();
        return false;
      }
      // buildSearchIntent returns null when force_open is off and the URL has neither a query nor
      // a display_text parameter; this branch then answers false.
      if ("search".equals(host)) {
        Intent intent = buildSearchIntent(context, url);
        if (intent == null) {
          return false;
        }
        SchemaEnterFromHelper.applyEnterFromExtras(bundle, eventParams, intent);
        startActivityWithFlags(context, intent, newTaskFlag, stayTask);
        return true;
      }
      if ("abema_page".equals(host)) {
        Intent intent = buildAbemaIntent(context, uri);
        SchemaEnterFromHelper.applyEnterFromExtras(bundle, eventParams, intent);
        startActivityWithFlags(context, intent, newTaskFlag, stayTask);
        return true;
      }

      if ("explore".equals(host)) {
        Intent intent = buildSubscribeIntent(context);
        SchemaEnterFromHelper.applyEnterFromExtras(bundle, eventParams, intent);
        startActivityWithFlags(context, intent, newTaskFlag, stayTask);
        return true;
      }
      if ("comment_detail".equals(host)) {
        Intent intent = buildCommentDetailIntent(context, uri);
        SchemaEnterFromHelper.applyEnterFromExtras(bundle, eventParams, intent);
        startActivityWithFlags(context, intent, newTaskFlag, stayTask);
        return true;
      }
      if ("message_detail".equals(host)) {
        Intent intent = buildMessageDetailIntent(context, url, bundle);
        SchemaEnterFromHelper.applyEnterFromExtras(bundle, eventParams, intent);
        startActivityWithFlags(context, intent, newTaskFlag, stayTask);
        return true;
      }
      if ("message_comment_detail".equals(host)) {
        Intent intent = buildMessageCommentDetailIntent(context, url, bundle);
        SchemaEnterFromHelper.applyEnterFromExtras(bundle, eventParams, intent);
        startActivityWithFlags(context, intent, newTaskFlag, stayTask);
        return true;
      }
      if ("message_comment_digg".equals(host)) {
        Intent intent = buildMessageCommentDiggIntent(context, url, bundle);
        SchemaEnterFromHelper.applyEnterFromExtras(bundle, eventParams, intent);
        startActivityWithFlags(context, intent, newTaskFlag, stayTask);
        return true;
      }
      if ("white_list_prompt".equals(host)) {
        Intent intent = PermissionUtils.buildWhiteListPromptIntent();
        if (intent == null) {
          return false;
        }
        SchemaEnterFromHelper.applyEnterFromExtras(bundle, eventParams, intent);
        startActivityWithFlags(context, intent, newTaskFlag, stayTask);
        return true;
      }
      // Needs an Activity context. It only reports the entrance-click event twice: once as built,
      // and once converted through toV3 with the click source and publish type added to
      // eventParams. No activity is started here.
      if ("recordUGCVideo".equals(host)) {
        if (!(context instanceof Activity)) {
          return false;
        }
        AppEvents.UgcEntranceClick event = new AppEvents.UgcEntranceClick();
        event.viewSection = "ugc_activate_notify";
        EventReporter.reportEvent(event);
        if (eventParams == null) {
          eventParams = new EventParams(UrlRouter.class);
        }
        eventParams.putString("ugc_enter_click_by", "ugc_activate_notify");
        eventParams.putString("publish_type", "camera");
        EventReporter.reportEvent(event.toV3(eventParams));
        return true;
      }

      // Only one msg_type value produces an intent; every other type, or an unparsable one, ends
      // in false.
      if ("notification_detail".equals(host)) {
        Intent intent = buildNotificationDetailIntent(context, uri);
        if (intent == null) {
          return false;
        }
        SchemaEnterFromHelper.applyEnterFromExtras(bundle, eventParams, intent);
        startActivityWithFlags(context, intent, newTaskFlag, stayTask);
        return true;
      }

      // Unlike most branches, the enter-from extras are not copied onto this intent; eventParams
      // go into ProfileIntentBuilder instead. A missing or non-numeric user_id gives null and
      // therefore false.
      if ("user_profile".equals(host)) {
        Intent intent = buildUserProfileIntent(context, uri, bundle, eventParams);
        if (intent == null) {
          return false;
        }
        startActivityWithFlags(context, intent, newTaskFlag, stayTask);
        return true;
      }

      // Checked only after every fixed host above, so a profile-update URL that also uses one of
      // those hosts is routed there first.
      if (ProfileNavigator.INSTANCE.isProfileUpdateUrl(url)) {
        return ProfileNavigator.INSTANCE.openProfileEditor(context, eventParams);
      }

      // allow other hosts start with 'buzz' to be processed
      if ((!TextUtils.isEmpty(host) && host.startsWith("buzz")) ||
          (!TextUtils.isEmpty(host) && host.startsWith("topbuzz"))) {
        if (bundle == null) {
          bundle = new Bundle();
        }
        // Params already in the bundle take precedence. eventParams are attached only when the
        // bundle carries none, so the tracker and the router read the same set.
        if (!EventParams.hasParamsInBundle(bundle)) {
          eventParams.attachToBundle(bundle);
        }
        NotificationEnterTracker.INSTANCE.trackNotificationEntry(bundle, eventParams);
        return handleBuzzAction(uri, bundle);
      }
      if ("setting_privacy".equals(host)) {
        openPrivacySetting(context);
        return true;
      }
    } catch (Exception e) {
      if (Logger.isDebug()) {
        Logger.logThrowable(e);
      }
    }
    // Reached on a caught exception and for any scheme or host that no branch above recognises.
    return false;
  }

  private boolean handleBuzzAction(Uri uri, Bundle bundle) {
    // Logs the full URI in debug logs before delegating. Whether the route exists is decided
    // entirely by ArouterManager.
    Logger.d("UrlRouterManager", "handleBuzzAction URI " + uri.toString());
    return ArouterManager.getInstance().routeUri(uri, bundle);
  }

  /**
   * Restricts the view intent to the com.whatsapp package. It starts only when exactly one
   * activity resolves; none or several give false. The new-task flag is needed when the context is
   * not an Activity.
   */
  private boolean openWhatsApp(Context context, Uri uri) {
    final Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setPackage("com.whatsapp");
    intent.setData(uri);
    if (!(context instanceof Activity)) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    List<ResolveInfo> resolveInfos = context.getPackageManager()
        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    if (resolveInfos != null && !resolveInfos.isEmpty()) {
      if (resolveInfos.size() > 1) {
        return false;
      }
      context.startActivity(intent);
      return true;
    }
    return false;
  }

  /**
   * Starts the market URI when any activity can handle it. When none can, it rewrites the details
   * prefix to the web store prefix in the fallback below and opens that page in the in-app
   * browser.
   */
  private boolean openMarket(Context context, Uri uri) {
    final Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(uri);
    if (!(context instanceof Activity)) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    List<ResolveInfo> resolveInfos = context.getPackageManager()
        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    if (resolveInfos != null && !resolveInfos.isEmpty()) {
      // Among several resolvers, the com.android.vending package is pinned so that the system does
      // not ask which app to use. If it is absent, the intent stays unpinned and the system
      // chooses.
      for (ResolveInfo resolveInfo : resolveInfos) {
        if ("com.android.vending".equals(resolveInfo.activityInfo.packageName)) {
          intent.setPackage(resolveInfo.activityInfo.packageName);
          break;
        }
      }
      context.startActivity(intent);
      return true;
    }
    // fall back to opening the store page in the browser
    return openBrowser(context,
        Uri.parse(uri.toString()
            .replace("market://details?id=", "https://play.google.com/store/apps/details?id=")),
        false, null);
  }

  private boolean openIntentUri(Context context, Uri uri) {
    Intent intent = new Intent();
    // A URI without a fragment makes getFragment return null, so split throws; openUrlWithOptions
    // catches that and answers false.
    String[] params = uri.getFragment().split(";");

    for (String param : params) {
      if (param.startsWith("scheme=")) {
        // Each substring offset equals its prefix length, for example 7 for "scheme=" and 10 for
        // "component=". Changing a prefix means changing its offset too.
        intent.setData(Uri.parse(param.substring(7) + "://" + uri.getHost() + uri.getPath()));
      } else if (param.startsWith("action=")) {
        intent.setAction(param.substring(7));
      } else if (param.startsWith("category=")) {
        intent.addCategory(param.substring(9));
      } else if (param.startsWith("package=")) {
        intent.setPackage(param.substring(8));
      } else if (param.startsWith("component=")) {
        intent.setComponent(ComponentName.unflattenFromString(param.substring(10)));
      }
    }

    final List<ResolveInfo> resolveInfos = context.getPackageManager()
        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    // Every resolved activity must exist and be exported; a single non-exported match makes the
    // whole call return false without starting anything.
    if (null != resolveInfos && resolveInfos.size() > 0) {
      for (ResolveInfo resolveInfo : resolveInfos) {
        if (resolveInfo.activityInfo == null || !resolveInfo.activityInfo.exported) {
          return false;
        }
      }
      if (!(context instanceof Activity)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
      return true;
    }
    return false;
  }

  /*
   *
   * Message
   *
   * */

  private Intent buildMessageDetailIntent(Context context, String url, Bundle bundle) {
    // Rewrites the host before handing over, for example message_detail?group_id=5 becomes
    // detail?group_id=5. replace changes every occurrence of the text, not only the host.
    if (context == null || TextUtils.isEmpty(url)) {
      return null;
    }
    url = url.replace("message_detail", "detail");
    return buildMessageIntent(context, url, bundle);
  }

  /**
   * Maps the message comment host onto comment_detail, so the notification activity later sees an
   * ordinary comment-detail URL.
   */
  private Intent buildMessageCommentDetailIntent(Context context, String url, Bundle bundle) {
    if (context == null || TextUtils.isEmpty(url)) {
      return null;
    }
    url = url.replace("message_comment_detail", "comment_detail");
    return buildMessageIntent(context, url, bundle);
  }

  /**
   * A comment digg notification opens the same comment_detail URL as a comment reply; only the
   * source host differs.
   */
  private Intent buildMessageCommentDiggIntent(Context context, String url, Bundle bundle) {
    if (context == null || TextUtils.isEmpty(url)) {
      return null;
    }
    url = url.replace("message_comment_digg", "comment_detail");
    return buildMessageIntent(context, url, bundle);
  }

  // used by message_detail, message_comment_detail and message_comment_digg
  private Intent buildMessageIntent(Context context, String url, Bundle bundle) {
    // All three message hosts end here. The click is reported first, and then an intent for the
    // registered notification activity carries the rewritten URL.
    if (context == null || TextUtils.isEmpty(url)) {
      return null;
    }
    // track the notify entrance click event
    AppEvents.NotifyEntranceClick notifyEntranceClick = new AppEvents.NotifyEntranceClick();
    // The badge count is always reported as "0", and the login status is encoded as 1 when
    // SocialAccountManager reports a logged-in user, otherwise 0.
    notifyEntranceClick.mNotifyEntranceBadgeCount = String.valueOf(0);
    notifyEntranceClick.mLoginStatus = SocialAccountManager.getInstance().isLoggedIn() ? 1 : 0;
    notifyEntranceClick.mEnterBy = "interaction";
    try {
      // Wrapped because the bundle may be null. A present bundle without the key gives -1, which
      // is reported as the string "-1".
      notifyEntranceClick.mImprId = String.valueOf(bundle.getLong("message_impr_id", -1L));
    } catch (Exception e) {
      // nothing
    }
    EventReporter.reportEvent(notifyEntranceClick);
    // The same event is sent twice, first in its own form and then in the v3 form built with no
    // extra params.
    EventReporter.reportEvent(notifyEntranceClick.buildV3Entrance(null));

    Intent intent = new Intent(context, NotificationModuleRegistry.notificationActivityClass);
    intent.putExtra("message_open_url", url);
    intent.putExtra("from_notification", true);
    // The bundle is copied after the two extras, so any message_open_url or from_notification key
    // in it replaces the values set just above.
    intent.putExtras(bundle);
    return intent;
  }

  /**
   * All three ids are required, and a missing one gives null, which the router turns into
   * "handled, nothing started". Only the reply id is optional.
   */
  private Intent buildCommentDetailIntent(Context context, Uri uri) {
    String groupStr = uri.getQueryParameter("group_id");
    // isDigitsOnly rejects signs and blanks, but a value longer than a long can hold still makes
    // Long.valueOf throw; the router's catch turns that into false.
    if (TextUtils.isEmpty(groupStr) || !TextUtils.isDigitsOnly(groupStr)) {
      return null;
    }
    long groupId = Long.valueOf(groupStr);

    String itemStr = uri.getQueryParameter("item_id");
    if (TextUtils.isEmpty(itemStr) || !TextUtils.isDigitsOnly(itemStr)) {
      return null;
    }
    long itemId = Long.valueOf(itemStr);

    String commentStr = uri.getQueryParameter("comment_id");
    if (TextUtils.isEmpty(commentStr) || !TextUtils.isDigitsOnly(commentStr)) {
      return null;
    }
    long commentId = Long.valueOf(commentStr);

    String replyStr = uri.getQueryParameter("hl_reply_id");
    long replyId = 0;
    // A reply id that is absent or non-numeric stays 0 and is still put on the intent.
    if (!TextUtils.isEmpty(replyStr) && TextUtils.isDigitsOnly(replyStr)) {
      replyId = Long.valueOf(replyStr);
    }

    String showKeyboardStr = uri.getQueryParameter("show_keyboard");
    boolean showKeyboard = true;
    try {
      // Boolean.valueOf never throws and yields true only for "true" in any case. A missing
      // show_keyboard parameter therefore gives false, not the initial true.
      showKeyboard = Boolean.valueOf(showKeyboardStr);
    } catch (Exception e) {
      // nothing
    }
    String logExtra = PushMessage.logExtraFromUri(uri);

    Intent intent = new Intent(context, CommentDetailActivity.class);
    intent.putExtra("ext_from_where", "notification");
    intent.putExtra("ext_group_id", groupId);
    intent.putExtra("ext_item_id", itemId);
    intent.putExtra("ext_comment_id", commentId);
    intent.putExtra("ext_reply_id", replyId);
    intent.putExtra("show_keyboard", showKeyboard);
    intent.putExtra("log_extra", logExtra);
    // The source is handed to the activity as a Gson JSON string of SourceParamsBridge, with
    // mSource fixed to "Message".
    AppEvents.SourceParamsBridge statBridgel = new AppEvents.SourceParamsBridge();
    statBridgel.mSource = "Message";
    intent.putExtra("ext_source_param",
        GsonHolder.getGson().toJson(statBridgel));

    return intent;
  }

  private Intent buildFeedbackIntent(Context context, String url, Bundle bundle) {
    // FeedRepository decides which feedback screen to open. A null result is returned as is and
    // the router answers false.
    Intent guideIntent = FeedRepository.getInstance().getFeedBackIntent(context);
    if (guideIntent == null) {
      return guideIntent;
    }
    guideIntent.putExtra("my_option_only", true);
    guideIntent.putExtra("key_appkey", "YOUR_FEEDBACK_APP_KEY");
    // from_notification is only copied when the bundle says so; otherwise the extra is left unset
    // instead of false.
    boolean fromNotification =
        bundle != null && bundle.getBoolean("from_notification", false);
    if (fromNotification) {
      guideIntent.putExtra("from_notification", true);
    }
    return guideIntent;
  }

  /**
   * Reuses the app's main intent and passes the tab, channel and feature names from the URL as
   * extras for the main page to act on.
   */
  private Intent buildMainIntent(Context context, String url, Bundle bundle) {
    // open main page
    Uri uri = Uri.parse(url);

    int messageFrom = -1;
    if (bundle != null) {
      // Bundle.getInt returns 0 for a missing key, so msg_from stays -1 only when there is no
      // bundle at all.
      messageFrom = bundle.getInt("msg_from");
    }
    String cateName = getParameterString(uri, "channel_id");
    String tabName = getParameterString(uri, "tab");
    String featureName = getParameterString(uri, "open_feature_name");
    String enterFrom = getParameterString(uri, "enter_from");
    String position = getParameterString(uri, "position");

    Intent guideIntent = AppData.getInstance().getMainIntent();
    // CLEAR_TOP together with SINGLE_TOP removes activities above an existing main page and
    // delivers the extras to it instead of stacking a second copy.
    guideIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    guideIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    guideIntent.putExtra("open_category_name", cateName);
    guideIntent.putExtra("msg_from", messageFrom);
    guideIntent.putExtra("open_tab_name", tabName);
    guideIntent.putExtra("open_feature_name", featureName);
    guideIntent.putExtra("enter_from", enterFrom);
    guideIntent.putExtra("position", position);
    String openLog = getParameterString(uri, "log_extra");
    if (!StringUtils.isEmpty(openLog)) {
      guideIntent.putExtra("log_extra", openLog);
    }

    Logger.d("ChannelId", "AdsAppActivity: " + messageFrom + " " + openLog);
    return guideIntent;
  }

  private Intent buildColdBootDetailIntent(Context context, String url, Bundle bundle) {
    Uri uri = Uri.parse(url);
    Intent coldStartIntent = null;

    // Runs before the instant_execute and disabled checks, so the campaign parameters are
    // processed even when no intent is built.
    CampaignSchemaHelper.handleColdBootParams(uri);

    // 是否立即执行，如果不允许立即执行，则不在这里进行处理
    int instantExecute = getIntParamOrDefault(uri, "instant_execute", 1);
    if (instantExecute == 0) {
      return null;
    }

    if (CampaignSchemaHelper.isRouteToDetailDisabled(uri)) {
      return null;
    }

    long groupId = getLongParam(uri, "group_id");
    String cateName = getParameterString(uri, "channel_id");
    String tabName = getParameterString(uri, "tab");
    String searchQuery = getParameterString(uri, "search_query");
    // Priority is channel_id, then search_query, then a positive group_id. For example, a URL
    // carrying both channel_id and group_id opens the main page, not the detail.
    if (!TextUtils.isEmpty(cateName)) {
      coldStartIntent = AppData.getInstance().getMainIntent();
      coldStartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      coldStartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, which is
      // added to every built intent at the end of this method.
      coldStartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      coldStartIntent.putExtra("open_category_name", cateName);
      coldStartIntent.putExtra("open_tab_name", tabName);
    } else if (!TextUtils.isEmpty(searchQuery)) {
      coldStartIntent = new Intent(context, SearchActivityHolder.activityClass);
      coldStartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      coldStartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      coldStartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      coldStartIntent.putExtra("search_query_keyword", searchQuery);
    } else if (groupId > 0) {
      long itemId = getLongParamOrDefault(uri, "item_id", 0);
      int aggrType = getIntParamOrDefault(uri, "aggr_type", 0);
      String openLog = getParameterString(uri, "log_extra");
      // detail_type defaults to 1, and CellRefListUtils decides whether that style counts as a
      // large card, which selects the video detail screen.
      int detailType = getIntParamOrDefault(uri, "detail_type", 1);

      boolean isLargeCard = CellRefListUtils.isLargeCardStyle(detailType);
      if (isLargeCard) {
        coldStartIntent = DetailNavigator.getInstance().createVideoIntent(context);
      } else {
        coldStartIntent = DetailNavigator.getInstance().createDetailIntent(context);
      }

      coldStartIntent.putExtra("view_single_id", true);
      coldStartIntent.putExtra("group_id", groupId);
      coldStartIntent.putExtra("item_id", itemId);
      coldStartIntent.putExtra("aggr_type", aggrType);
      coldStartIntent.putExtra("detail_type", detailType);
      if (!StringUtils.isEmpty(openLog)) {
        coldStartIntent.putExtra("log_extra", openLog);
      }
    }
    // When no branch built an intent, the putExtra below throws inside this try and is swallowed,
    // so the method returns null. A caller-supplied detail_source wins over "Open Url".
    String source = null;
    try {
      JSONObject detailSource = new JSONObject();

      if (bundle != null) {
        source = bundle.getString("detail_source");
      }
      if (StringUtils.isEmpty(source)) {
        source = "Open Url";
      }
      detailSource.put("Source", source);
      coldStartIntent.putExtra("detail_source", detailSource.toString());
    } catch (Exception e) {
      // nothing
    }

    if (coldStartIntent != null) {
      coldStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    return coldStartIntent;
  }

  private Intent buildCategoryIntent(Context context, String url, Bundle bundle) {
    if (StringUtils.isEmpty(url)) {
      return null;
    }
    Uri uri = Uri.parse(url);
    Intent intent = new Intent(context, CategoryActivity.class);
    // Missing category or name values are still put on the intent, as whatever getParameterString
    // returns for them.
    String category = getParameterString(uri, "category");
    String channelName = getParameterString(uri, "name");
    intent.putExtra("category", category);
    intent.putExtra("channel_name", channelName);

    String detailSource = null;
    if (bundle != null) {
      detailSource = bundle.getString("detail_source");
    }
    if (!StringUtils.isEmpty(detailSource)) {
      // The caller's detail source is forwarded under a different key, channel_detail_source.
      intent.putExtra("channel_detail_source", detailSource);
    }
    return intent;
  }

  private Intent buildSearchIntent(Context context, String url) {
    if (StringUtils.isEmpty(url)) {
      return null;
    }
    // Reading parameter names throws for an opaque URI; the catch below turns that into null
    // rather than letting it reach the router.
    Uri uri = Uri.parse(url);
    Intent intent;
    String searchQuery = "";
    try {
      Set<String> persistentSet = uri.getQueryParameterNames();
      boolean forceOpen = uri.getBooleanQueryParameter("force_open", false);
      // force_open wins over everything, opening the search screen with category "0" and no
      // keyword. Without it, a URL naming neither query nor display_text gives null.
      if (forceOpen) {
        intent = new Intent(context, SearchActivityHolder.activityClass);
        intent.putExtra("category", "0");
        return intent;
      } else if (persistentSet != null &&
          !persistentSet.contains("query") &&
          !persistentSet.contains("display_text")) {
        return null;
      }
    } catch (Exception e) {
      return null;
    }

    intent = new Intent(context, SearchActivityHolder.activityClass);
    // display_text is preferred; an empty or missing value falls back to query. The full URL is
    // kept as well, under search_query_url.
    searchQuery = uri.getQueryParameter("display_text");
    if (TextUtils.isEmpty(searchQuery)) {
      searchQuery = uri.getQueryParameter("query");
    }
    intent.putExtra("search_query_keyword", searchQuery);
    intent.putExtra("search_query_url", uri.toString());
    intent.putExtra("category", "0");
    return intent;
  }

  private Intent buildSubscribeIntent(Context context) {
    // The target is the class held in ClassRefs.secondClass; from_intent is the only extra set.
    Intent intent = new Intent(context, ClassRefs.secondClass);
    intent.putExtra("from_intent", true);
    return intent;
  }


  // ----------------------notification相关---------------------//

  public boolean openNotification(Context context, Intent intent) {
    // Turns a tapped notification intent into a bundle and then routes its data URI through the
    // normal URL path. Only intents marked from_notification get the detail_source and message
    // extras.
    boolean fromNotification =
        intent.getBooleanExtra("from_notification", false);
    Uri uri = intent.getData();
    Bundle bundle = new Bundle();

    if (fromNotification) {
      try {
        long group_id = intent.getLongExtra("message_group_id", 0);
        // Pending delayed messages for the same group are discarded before routing, using group id
        // 0 when the extra is absent.
        DelayShowModel.getInstance().discardMessageByGroup(group_id);
        int msgFrom = intent.getIntExtra("msg_from", -1);
        String message = intent.getStringExtra("message_push_extra");
        long itemId = getLongParamOrDefault(uri, "item_id", 0);
        int aggrType = getIntParamOrDefault(uri, "aggr_type", 0);
        long impr_id = intent.getLongExtra("message_impr_id", -1);
        String openLog = getParameterString(uri, "log_extra");
        boolean hasImage = intent.getBooleanExtra("has_image", false);
        boolean hasImageUrl = intent.getBooleanExtra("has_image_url", false);
        String mediaId = intent.getStringExtra("media_id");

        NotifyStatsReporter.reportClickIntent(context, intent);

        JSONObject detailSource = new JSONObject();
        detailSource.put("Source", "Notification");

        // msg_from 1 and 4 both map to "Notify", 2 to "Alert" and 3 to "Window". Any other value,
        // including the -1 default, adds no notification type key.
        switch (msgFrom) {
          case 1:
          case 4: {
            detailSource.put("Source Notification Type", "Notify");
            break;
          }
          case 2: {
            detailSource.put("Source Notification Type", "Alert");
            break;
          }
          case 3: {
            detailSource.put("Source Notification Type", "Window");
            break;
          }
        }
        detailSource.put("Source Aggr Type", aggrType);
        detailSource.put("Source Group ID", String.valueOf(group_id));
        detailSource.put("Source Item ID", String.valueOf(itemId));
        if (!StringUtils.isEmpty(openLog)) {
          // The log_extra from the URL is merged into the source JSON by IntentHelper, which
          // returns the object to keep using.
          detailSource = IntentHelper.appendSource(detailSource, openLog);
        }

        bundle.putString("detail_source", detailSource.toString());
        bundle.putString("message_push_extra", message);
        bundle.putBoolean("has_image", hasImage);
        bundle.putBoolean("has_image_url", hasImageUrl);
        bundle.putBoolean("from_notification", true);
        bundle.putInt("msg_from", msgFrom);
        bundle.putLong("message_impr_id", impr_id);
        // view_single_id is always set for notification opens, so detail screens reached from here
        // get it without reading the URL.
        bundle.putBoolean("view_single_id", true);
        if (!TextUtils.isEmpty(mediaId)) {
          bundle.putString("media_id", mediaId);
        }
      } catch (Exception e) {
        // On any failure the partly filled bundle is still used, so a tap still opens its URL even
        // if some extras are missing.
        return openUrlWithBundle(context, uri.toString(), bundle, null);
      }
    }

    return openUrlWithBundle(context, uri.toString(), bundle, null);
  }

  // ------------------客户端的webview---------------------------//

  private boolean openBrowser(
      Context context, Uri uri, boolean needCommonParam, Bundle bundle) {

    // Opens the given URI in the in-app browser. Display switches come from query parameters,
    // where only the value "1" turns a switch on; a missing or non-numeric value counts as 0.
    Intent intent = new Intent(context, BrowserActivity.class);
    intent.setData(uri);
    intent.putExtra("hide_navigation_bar",
        (getIntParamOrZero(uri, "hide_navigation_bar") == 1));
    int hideMoreButton = getIntParamOrZero(uri, "hide_more_button");
    intent.putExtra("bundle_user_webview_title", true);
    intent.putExtra("hide_more_button", (hideMoreButton == 1));
    int allowCustomFragment = getIntParamOrZero(uri, "allows_custom_fragment");
    intent.putExtra("allows_custom_fragment",
        (allowCustomFragment == 1));

    String title = uri.getQueryParameter("title");
    if (!StringUtils.isEmpty(title)) {
      intent.putExtra("title", title);
    }

    String webViewTrackKey = uri.getQueryParameter("webview_track_key");
    if (!StringUtils.isEmpty(webViewTrackKey)) {
      intent.putExtra("webview_track_key", webViewTrackKey);
    }

    // The bundle is copied after the title and track key, so the same keys in it replace those
    // values. status_bar_color and need_common_params are set afterwards and override the bundle.
    if (null != bundle) {
      intent.putExtras(bundle);
    }

    String statusBarColor = uri.getQueryParameter("background_color");
    if (!StringUtils.isEmpty(statusBarColor)) {
      intent.putExtra("status_bar_color", statusBarColor);
    }
    intent.putExtra("need_common_params", needCommonParam);

    // The new-task flag is only needed when starting from a non-Activity context such as the
    // application context.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    context.startActivity(intent);
    return true;
  }

  private Intent buildUserProfileIntent(Context context, Uri uri, Bundle bundle,
      EventParams eventParams) {
    // Reached only from the router, which has already checked context and URI; the guard keeps the
    // method usable on its own.
    if (context == null || uri == null) {
      return null;
    }

    try {
      // Long.parseLong throws for a null or non-numeric user_id. The catch below prints it and
      // returns null, which the router reports as false.
      long userId = Long.parseLong(uri.getQueryParameter("user_id"));
      String tab = uri.getQueryParameter("target_tab");
      String logPd = uri.getQueryParameter("log_pb");

      if (eventParams == null) {
        eventParams = new EventParams(getClass());
      }

      String avatarUrl = null;
      String userName = null;
      if (bundle != null) {
        userName = bundle.getString("user_name");
        avatarUrl = bundle.getString("avatar_url");
      }

      return ProfileIntentBuilder.create(context)
          .setUserId(userId)
          .setAvatarUrl(avatarUrl)
          .setUserName(userName)
          .setTargetTab(tab)
          .setLogPb(logPd)
          .buildIntent(eventParams);
    } catch (Exception e) {
      // ignore exception
      e.printStackTrace();
    }
    return null;
  }

  private Intent buildNotificationDetailIntent(Context context, Uri uri) {
    try {
      // A missing msg_type makes parseInt throw, which is logged through Crashlytics and gives
      // null. Only type 111 has a screen here.
      int msgType = Integer.parseInt(uri.getQueryParameter("msg_type"));
      if (msgType == 111) {
        return buildMsgTypeDetailIntent(context, uri);
      }
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
    return null;
  }

  private Intent buildMsgTypeDetailIntent(Context context, Uri uri) {
    try {
      // msg_type is parsed again here and, like msg_id, must be numeric. Either failing gives null
      // with nothing logged.
      int msgType = Integer.parseInt(uri.getQueryParameter("msg_type"));
      long msgId = Long.parseLong(uri.getQueryParameter("msg_id"));
      Intent intent = new Intent(context, NotificationModuleRegistry.followListActivityClass);
      intent.putExtra("notification_detail_msg_id", msgId);
      intent.putExtra("notification_detail_msg_type", msgType);
      return intent;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Opens the URL carried in the url parameter in the in-app browser, with the same display
   * switches as openBrowser. Any failure, including a missing or empty url, returns false.
   */
  public static boolean openWebView(Context context, Uri uri) {
    try {
      String queryStr;
      // Without activity_name, the decoded url value is read through the URI API. With it, the raw
      // encoded query is cut at the first "url=", so any parameters after url become part of the
      // target.
      if (TextUtils.isEmpty(uri.getQueryParameter("activity_name"))) {
        queryStr = uri.getQueryParameter("url");
      } else {
        String query = uri.getEncodedQuery();
        queryStr = query.split("url=")[1];
      }
      Intent intent = new Intent(context, BrowserActivity.class);
      if (StringUtils.isEmpty(queryStr)) {
        return false;
      }
      // The value is percent-decoded once as UTF-8 before parsing. A value that was encoded twice
      // would keep one layer of escapes.
      intent.setData(Uri.parse(URLDecoder.decode(queryStr, "UTF-8")));
      intent.putExtra("hide_navigation_bar",
          (getIntParamOrZero(uri, "hide_navigation_bar") == 1));
      int hideMoreButton = getIntParamOrZero(uri, "hide_more_button");
      intent.putExtra("bundle_user_webview_title", true);
      intent.putExtra("hide_more_button", (hideMoreButton == 1));
      int allowCustomFragment = getIntParamOrZero(uri, "allows_custom_fragment");
      intent.putExtra("allows_custom_fragment", (allowCustomFragment == 1));

      String title = uri.getQueryParameter("title");
      if (!StringUtils.isEmpty(title)) {
        intent.putExtra("title", title);
      }

      String webViewTrackKey = uri.getQueryParameter("webview_track_key");
      if (!StringUtils.isEmpty(webViewTrackKey)) {
        intent.putExtra("webview_track_key", webViewTrackKey);
      }

      String statusBarColor = uri.getQueryParameter("background_color");
      if (!StringUtils.isEmpty(statusBarColor)) {
        intent.putExtra("status_bar_color", statusBarColor);
      }
      context.startActivity(intent);
      return true;
    } catch (Exception e) {
      // nothing
    }
    return false;
  }

  private Intent buildAbemaIntent(Context context, Uri uri) {
    Intent intent = new Intent(context, AbemaBrowserActivity.class);

    // All four parameters are read before page_type is checked; only page_type is required.
    final String url = uri.getQueryParameter("url");
    final String pageType = uri.getQueryParameter("page_type");
    final String mediaId = uri.getQueryParameter("media_id");
    final String groupId = uri.getQueryParameter("group_id");

    // A null page_type gives a null intent; the router then starts nothing but still answers true.
    if (pageType == null) {
      return null;
    }

    final Bundle bundle = new Bundle();
    bundle.putString("bundle_abema_url", url);
    bundle.putString("bundle_abema_page_type", pageType);
    if (!TextUtils.isEmpty(groupId)) {
      // Long.valueOf throws for a non-numeric group_id or media_id, and the router's catch turns
      // that into false. media_id is stored under the user_id key.
      bundle.putLong("group_id", Long.valueOf(groupId));
    }
    if (!TextUtils.isEmpty(mediaId)) {
      bundle.putLong("user_id", Long.valueOf(mediaId));
    }

    intent.putExtra("bundle_abema", bundle);
    return intent;
  }

  /**
   * Builds the detail screen's arguments from the URL. A group_id that is missing or not positive
   * leaves the bundle empty, so the detail screen gets no ids.
   */
  private Bundle buildDetailArguments(String url, Bundle bundle) {
    Bundle arguments = new Bundle();
    Uri uri = Uri.parse(url);
    long groupId = getLongParam(uri, "group_id");
    long itemId = getLongParamOrDefault(uri, "item_id", 0);
    int aggrType = getIntParamOrDefault(uri, "aggr_type", 0);
    String openLog = getParameterString(uri, "log_extra");
    int detailType = getIntParamOrDefault(uri, "detail_type", 1);
    String section = getParameterString(uri, "section");

    // Only the exact string "1" switches these on, so "true" or "01" leave both false.
    boolean showComment = uri != null ? isOne(uri.getQueryParameter("showcomment")) : false;
    boolean noHW = uri != null ? isOne(uri.getQueryParameter("no_hw")) : false;

    // A missing impr_id reads as -1, and the check below stores it only when it is positive.
    long impr_id = getLongParam(uri, "impr_id");

    if (groupId > 0) {
      boolean fromNotification =
          bundle != null && bundle.getBoolean("from_notification", false);

      arguments.putBoolean("view_single_id", true);
      arguments.putLong("group_id", groupId);
      arguments.putLong("item_id", itemId);
      arguments.putInt("aggr_type", aggrType);
      arguments.putInt("detail_type", detailType);
      arguments.putString("section", section);
      if (impr_id > 0) {
        arguments.putLong("impr_id", impr_id);
      }
      if (!StringUtils.isEmpty(openLog)) {
        arguments.putString("log_extra", openLog);
      }
      // SchemaEnterFromHelper fills the detail source from the caller's bundle into the arguments.
      SchemaEnterFromHelper.fillDetailSource(bundle, arguments);

      if (noHW) {
        arguments.putBoolean("bundle_no_hw_acceleration", true);
      }
      if (showComment) {
        arguments.putBoolean("is_jump_comment", true);
      }
      // Notification extras are copied so the detail screen can report the open. The message group
      // id is the same group id as the URL's.
      if (fromNotification) {
        arguments.putBoolean("from_notification", true);
        arguments.putString("message_push_extra",
            bundle.getString("message_push_extra"));
        arguments.putLong("message_group_id", groupId);
      }
    }

    return arguments;
  }

  /**
   * 创建跳转详情的intent
   */
  public Intent openDetail(Context context, String url, Bundle bundle) {
    if (Logger.isDebug()) {
      Logger.d("AdsAppActivity", "detail start");
    }
    Uri uri = Uri.parse(url);
    // Returns null unless group_id is positive; routing callers then start nothing.
    long groupId = getLongParam(uri, "group_id");
    int detailType = getIntParamOrDefault(uri, "detail_type", 1);
    Intent intent = null;
    if (groupId > 0) {
      // The start parameters for this group are cached before the intent is built, so they exist
      // even when the detail screen is later redirected to the main activity.
      StartParamCache.put(new StartParamCache.StartParam(groupId));
      boolean fromNotification =
          bundle != null && bundle.getBoolean("from_notification", false);
      boolean isLargeCard = CellRefListUtils.isLargeCardStyle(detailType);
      if (isLargeCard) {
        intent = DetailNavigator.getInstance().createVideoIntent(context);
      } else {
        intent = DetailNavigator.getInstance().createDetailIntent(context);
      }
      // The arguments are built from the same URL, so they repeat the group id, item id and detail
      // type read here.
      intent.putExtras(buildDetailArguments(url, bundle));
      if (fromNotification) {
        // When AppData's permanent notify count equals 1, the intent's class becomes the main
        // activity while keeping all detail extras, and CLEAR_TOP drops anything above an existing
        // main page.
        if (AppData.getInstance().getPermanentNotifyTimes() == 1) {
          intent.setClass(context, BottomTabRouter.mainActivityClass);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        NotifyStatsReporter.reportOpenFromBundle(context, url, bundle);
      }
      if (Logger.isDebug()) {
        Logger.d("AdsAppActivity", "detail end");
      }
    }
    return intent;
  }

  private void startActivityWithFlags(final Context context, final Intent intent,
      final boolean isNewTask,
      final boolean stayTask) {
    // Builders may return null; skipping here is what lets router branches return true without
    // starting anything.
    if (context == null || intent == null) {
      return;
    }

    if (isNewTask) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // Task-stay markers are added only when the caller is an Activity, because task information
    // comes from its task id.
    if (context instanceof Activity) {
      Bundle bundle = buildStayBundle((Activity) context, stayTask);
      if (bundle != null) {
        intent.putExtras(bundle);
      }
    }

    // The click time in milliseconds is put on every intent started through this path, overwriting
    // any earlier value under the same key.
    intent.putExtra("TIME_PUSH_CLICK", System.currentTimeMillis());
    context.startActivity(intent);
  }

  private void openPrivacySetting(Context context) {
    // The GDPR location setting is reset to false before the privacy screen opens.
    AppLocalSettingModel.getInstance().gdprLocationAllowed.set(false);
    PrivacySettingActivity.launch(context);
  }

  public static String getScheme() {
    // Formed from the app id, so an app id of 1234 gives "snssdk1234".
    return "snssdk" + AppInfo.getAppId();
  }

  /**
   * True for "sslocal" or the app's own snssdk scheme; an empty scheme is never an app scheme.
   */
  public static boolean isAppScheme(String scheme) {
    if (StringUtils.isEmpty(scheme)) {
      return false;
    }
    if ("sslocal".equals(scheme)) {
      return true;
    }
    String appScheme = getScheme();
    if (!StringUtils.isEmpty(appScheme)) {
      return appScheme.equals(scheme);
    }
    return false;
  }

  public static long getLongParamOrDefault(Uri uri, String key, long defaultValue) {
    // Maps the -1 "missing" result to the caller's default, so an explicit "-1" in the URL also
    // yields the default. For example, item_id=abc gives -1, which becomes 0.
    long value = getLongParam(uri, key);
    if (value == -1) {
      return defaultValue;
    }
    return value;
  }

  public static long getLongParam(Uri uri, String key) {
    try {
      // A missing key gives null, and Long.valueOf(null) throws, so missing and non-numeric values
      // both return -1.
      String paramValue = uri.getQueryParameter(key);
      return Long.valueOf(paramValue);
    } catch (Exception e) {
      // ignore
    }
    return -1;
  }

  public static int getIntParamOrDefault(Uri uri, String key, int defaultValue) {
    // Same -1 convention as the long variant; for example, detail_type=x gives -1, which becomes 1
    // when the default is 1.
    int value = getIntParam(uri, key);
    if (value == -1) {
      return defaultValue;
    }
    return value;
  }

  public static int getIntParam(Uri uri, String key) {
    try {
      String paramValue = uri.getQueryParameter(key);
      // Values beyond the int range throw and are reported as -1, just like missing ones.
      return Integer.valueOf(paramValue);
    } catch (Exception e) {
      // ignore
    }
    return -1;
  }

  public static String getParameterString(Uri uri, String queryValue) {
    return StringUtils.getParameterString(uri, queryValue);
  }

  protected static boolean isOne(String value) {
    // The empty check is covered by the equals test; only the exact string "1" returns true.
    return !StringUtils.isEmpty(value) && "1".equals(value);
  }

  protected static int getIntParamOrZero(Uri uri, String parameter) {
    return getIntParamWithFallback(uri, parameter, 0);
  }

  protected static int getIntParamWithFallback(Uri uri, String parameter, int fallback) {
    // Keeps the fallback for missing or non-numeric values; for example, hide_more_button=1 gives
    // 1 and hide_more_button=yes gives 0.
    String stringValue = getParameterString(uri, parameter);
    try {
      fallback = Integer.valueOf(stringValue);
    } catch (Exception ex) {
      // Nothing
    }
    return fallback;
  }

  /**
   * 构建 stay_tt 标记；不停留时附带上一个 task 的 id 和 intent
   */
  protected Bundle buildStayBundle(Activity sourceActivity, boolean stayTask) {
    if (sourceActivity == null) {
      return null;
    }
    Bundle bundle = new Bundle();
    // Both branches set stay_tt from stayTask in the same way. Only when the source task belongs
    // to this package and the user is not staying is the previous task's id and intent added.
    if (isTaskFromOtherPackage(sourceActivity)) {
      if (stayTask) {
        bundle.putInt("stay_tt", 1);
      } else {
        bundle.putInt("stay_tt", 0);
      }
    } else {
      if (stayTask) {
        bundle.putInt("stay_tt", 1);
      } else {
        bundle.putInt("stay_tt", 0);
        try {
          ActivityManager am =
              (ActivityManager) sourceActivity.getSystemService(Context.ACTIVITY_SERVICE);
          if (am != null) {
            // Takes at most two recent tasks and treats the second entry as the previous task. Its
            // base intent is stored as an intent-scheme URI string.
            List<ActivityManager.RecentTaskInfo> recentTaskInfoList = IntentHelper.getRecentTasks(
                am,
                2,
                ActivityManager.RECENT_IGNORE_UNAVAILABLE);
            ActivityManager.RecentTaskInfo previousTask = null;
            if (recentTaskInfoList != null && recentTaskInfoList.size() > 1) {
              previousTask = recentTaskInfoList.get(1);
            }
            if (previousTask != null && previousTask.baseIntent != null) {
              bundle.putInt("previous_task_id", previousTask.id);
              bundle.putString("previous_task_intent",
                  previousTask.baseIntent.toUri(Intent.URI_INTENT_SCHEME));
            }
          }
        } catch (Exception e) {
          // ignore.
        }
      }
    }
    return bundle;
  }

  protected boolean shouldStayInTask(Uri uri) {
    // Defaults to staying. Only a URI with the "detail" host and stay_tt exactly "0" returns
    // false; other hosts ignore stay_tt.
    if (uri == null) {
      return true;
    }
    if ("detail".equals(uri.getHost())) {
      try {
        String value = uri.getQueryParameter("stay_tt");
        if ("0".equals(value)) {
          return false;
        }
      } catch (Exception e) {
        // ignore
      }
    }
    return true;
  }

  protected boolean isTaskFromOtherPackage(Activity sourceActivity) {
    if (sourceActivity == null) {
      return false;
    }

    // Looks only at the two most recent tasks. If the source activity's task is not among them, or
    // has no base component, the result is false.
    try {
      ActivityManager am =
          (ActivityManager) sourceActivity.getSystemService(Context.ACTIVITY_SERVICE);
      if (am != null) {
        List<ActivityManager.RecentTaskInfo> recentTasks =
            IntentHelper.getRecentTasks(am, 2, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        if (recentTasks != null) {
          for (final ActivityManager.RecentTaskInfo recentTask : recentTasks) {
            if (recentTask.id == sourceActivity.getTaskId()) {
              final Intent baseIntent = recentTask.baseIntent;
              if (baseIntent != null && baseIntent.getComponent() != null) {
                final String packageName = sourceActivity.getPackageName();
                final String target = baseIntent.getComponent().getPackageName();
                // True when the task's base component belongs to a different package than the
                // source activity, meaning another app started this task.
                return !packageName.equals(target);
              }
            }
          }
        }
      }
    } catch (Exception e) {
      // ignore
    }
    return false;
  }
}
