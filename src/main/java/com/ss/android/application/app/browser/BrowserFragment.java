/*
 * Hosts a WebView page whose URL, cache mode, title use and extra URL parameters come from the
 * fragment arguments. The page is loaded in onActivityCreated, after the JS bridge and both
 * clients are attached. BrowserChromeClient drives the progress bar, fullscreen video and the
 * image file chooser. BrowserWebViewClient decides which navigations leave the WebView: ad links,
 * bridge URIs and non-web schemes. The lifecycle methods pass pause, resume and destroy to the
 * WebView and bridge, and block network loads for a page left paused for two minutes. Load errors
 * and offline starts show a retry view that reloads the URL.
 */
package com.ss.android.application.app.browser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.ad.AdUtils;
import com.ss.android.ad.core.Ad;
import com.ss.android.ad.core.AdEvent;
import com.ss.android.application.app.browser.gecko.GeckoWebClient;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.WebViewHelper;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.mainpage.MainPageHost;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.application.app.schema.JsBridgeHandler;
import com.ss.android.application.article.ad.jsbridge.AdJsUtils;
import com.ss.android.application.article.ad.model.AdConfigPrefModel;
import com.ss.android.application.article.ad.tracking.AdEventReporter;
import com.ss.android.application.article.detail.ArticleDetailStatusView;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.detail.widget.DetailStatusView;
import com.ss.android.application.article.largeimage.LargeImageFragment;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.compat.WebViewCleaner;
import com.ss.android.framework.helper.LikedPageHelper;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.hybird.HybridWebChromeClient;
import com.ss.android.framework.hybird.SSWebView;
import com.ss.android.framework.hybird.WebViewLifecycle;
import com.ss.android.framework.hybird.WebViewSettingsBuilder;
import com.ss.android.framework.hybird.util.HybridUrlUtils;
import com.ss.android.framework.page.BaseFragment;
import com.ss.android.framework.page.BaseActivity;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.CombinedEvent;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.FullscreenVideoFrame;
import com.ss.android.utils.app.UrlBuilder;
import com.ss.android.utils.kit.string.StringUtils;

public class BrowserFragment extends BaseFragment implements LargeImageFragment.ShareListener,
        MessageHandler2.MessageCallback {

  private static final String TAG = "BrowserFragment";

  /**
   * What handleMessage acts on: onPause posts it to block network loads, and onResume removes it
   * and unblocks them.
   */
  private static final int MSG_STOP_NETWORK = 10011;
  /**
   * Tags the image chooser started by openImageChooser so that onActivityResult routes its result
   * to the pending file callback.
   */
  private static final int REQUEST_CODE_FILE_CHOOSER = 10000;

  /**
   * Set from arguments in onActivityCreated and replaced by "" when absent, so later uses need no
   * null check; the retry callback reloads this value.
   */
  protected String url;
  private Context context;
  /**
   * WebView's callback for the fullscreen view on show; it must be told when that view is hidden.
   */
  private WebChromeClient.CustomViewCallback customViewCallback;
  private JsBridgeHandler schemeHandler;
  public SSWebView webView;
  /**
   * Non-null only while a fullscreen view is shown; onShowCustomView uses it to refuse a second
   * one.
   */
  private View customView;
  /**
   * A subclass may set this before onActivityCreated; only when it is still null is a bridge
   * created from app settings.
   */
  JsBridgeHandler jsBridge;
  private BrowserChromeClient chromeClient;
  private LikedPageHelper likedPageHelper;
  /** The bridge's request callback; a plain page needs nothing from the answers, subclasses set their own. */
  JsBridgeHandler.JsBridgeCallback jsBridgeCallback = new JsBridgeHandler.JsBridgeCallback() {
    @Override
    public void onJsBridgeRequestCallback(boolean success, java.util.Map<String, String> otherData, String key) {
    }
  };
  private AppData appSettings;
  private FullscreenVideoFrame customViewFrame;
  private ProgressBar progressBar;
  private Handler handler;
  /**
   * Pending answer to the page's file request; cleared once answered, so the page gets at most one
   * result per request.
   */
  private ValueCallback<Uri[]> fileCallback;
  private Runnable hideProgressTask;
  private String pageName;
  /**
   * When false, the progress bar starts hidden and progress updates leave it untouched.
   */
  private boolean progressVisible = true;
  private boolean useWebTitle = false;
  private boolean overrideAcceptLanguage = false;
  private boolean needCommonParams;
  /**
   * Read from app settings in onActivityCreated; when false, fullscreen requests from the page are
   * ignored.
   */
  private boolean fullscreenAllowed = true;
  /**
   * 是否允许定制化参数和定制化页面背景的fragment
   */
  private boolean allowsCustomFragment = false;
  /**
   * True from the first progress update until the delayed hide runs; refresh() uses it to choose
   * between stop and reload.
   */
  public boolean loading = false;
  private ArticleDetailStatusView statusView;
  private LinearLayout errorLayout;
  private boolean appCacheEnabled = false;
  private String pageType = "setting";
  /**
   * Ad event name; both it and an ad from the hosting activity are needed before an opened ad link
   * is logged.
   */
  private String adEventTag;

  public interface NavigationListener {
    void onNavigationChanged(boolean canGoBack);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      adEventTag = args.getString("bundle_ad_event_tag");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.browser_fragment, container, false);
    progressBar = (ProgressBar) v.findViewById(R.id.ss_htmlprogessbar);
    progressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    webView = (SSWebView) v.findViewById(R.id.ss_webview);
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    customViewFrame = (FullscreenVideoFrame) v.findViewById(R.id.customview_layout);
    // The frame's back press is routed through the chrome client so the WebView callback is
    // notified like any other hide.
    customViewFrame.setListener(new FullscreenVideoFrame.BackPressListener() {
      @Override
      public void onBack() {
        if(chromeClient != null) {
          chromeClient.onHideCustomView();
        }
      }
    });
    statusView = (ArticleDetailStatusView) v.findViewById(R.id.error_view);
    errorLayout = (LinearLayout) v.findViewById(R.id.error_layout);
    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The handler and hide task must exist before any load starts, because progress callbacks and
    // onPause use both.
    handler = new MessageHandler2(this);
    hideProgressTask = new Runnable() {
      @Override
      public void run() {
        hideProgress();
      }
    };

    context = getActivity();
    appSettings = AppData.getInstance();
    // Fullscreen video is tied to the app's pull setting, not to any argument.
    fullscreenAllowed = appSettings.isPullEnabled();
    boolean disableHWA = false;
    String refer = null;

    Bundle bundle = getArguments();
    allowsCustomFragment = false;
    if (bundle != null) {
      disableHWA = bundle.getBoolean("bundle_no_hw_acceleration", false);
      appCacheEnabled = bundle.getBoolean("bundle_enable_app_cache", false);
      url = bundle.getString("bundle_url");
      pageType = bundle.getString("bundle_page_type");
      if (url == null) {
        url = "";
      }

      prepareUrl(url);
      initDefaults();
      initCallbacks();

      refer = bundle.getString("referer");
      useWebTitle = bundle.getBoolean("bundle_user_webview_title", false);
      allowsCustomFragment = bundle.getBoolean("allows_custom_fragment", false);
      overrideAcceptLanguage = bundle.getBoolean("override_accrpt_language");
      needCommonParams = bundle.getBoolean("need_common_params");
      pageName = bundle.getString("page_name");
    } else {
      url = "";
    }

    // Hardware acceleration is off if either the argument or the app setting asks for it.
    if (!disableHWA) {
      disableHWA = appSettings.isHardwareAccelDisabled();
    }

    // Cookie setup errors are ignored so that the page still loads.
    try {
      CookieManager.getInstance().setAcceptCookie(true);
    } catch (Exception e) {
    }
    WebViewSettingsBuilder.with(getActivity())
        .hardwareAcceleration(!disableHWA).apply(webView);
    appSettings.setWebViewUserAgent(webView);
    // Created only here, so a bridge set by a subclass keeps its own callback and statistics.
    if (jsBridge == null) {
      jsBridge = (JsBridgeHandler) appSettings.createWebBridge(context, webView,
          createStatisticEvent());
      jsBridge.setCallback(jsBridgeCallback);
    }
    webView.setWebViewClient(new BrowserWebViewClient());
    chromeClient = new BrowserChromeClient();
    webView.setWebChromeClient(chromeClient);

    // An explicit no-cache argument wins; otherwise app cache mode serves cached copies first, and
    // the default mode follows HTTP caching.
    if (bundle != null && bundle.getBoolean("bundle_load_no_cache", false)) {
      webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    } else {
      webView.getSettings().setCacheMode(appCacheEnabled ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webView.setNestedScrollingEnabled(true);
    }

    statusView.setStatusViewCallback(statusCallback);

    // Common params are appended only when needCommonParams is true, since addCommonParams checks
    // it; custom-fragment pages then also get display settings in the URL fragment.
    if (allowsCustomFragment || needCommonParams) {
      url = addCommonParams(url);
      if (allowsCustomFragment) {
        String fontSize;
        // Maps the font setting to a size code: 1 gives "s", 2 "l", 3 "xl", and any other value, 0
        // included, "m".
        switch (appSettings.getFontSize()) {
          case 1:
            fontSize = "s";
            break;
          case 2:
            fontSize = "l";
            break;
          case 3:
            fontSize = "xl";
            break;
          default:
            fontSize = "m";
        }

        int daymode = 1;

        StringBuilder sb = new StringBuilder(url);
        // A URL with no '#' gets "#tt_font=m&tt_daymode=1&device_plaform=android" for the default
        // size, while "x#y" becomes "x#y&tt_font=m…", joining the existing fragment; a '#' at
        // index 0 still starts a new one.
        if (url != null && url.indexOf('#') > 0) {
          sb.append("&");
        } else {
          sb.append("#");
        }
        sb.append("tt_font=").append(fontSize).append("&tt_daymode=").append(daymode).append(
            "&device_plaform=android");
        url = sb.toString();
      }
    }

    // Offline starts show retry at once, but the load below still runs; onRetry then reloads once
    // the network is back.
    if (!NetworkUtils.isNetworkAvailable(context)) {
      errorLayout.setVisibility(View.VISIBLE);
      statusView.showRetry();
    }
    // The local copy shadows the field, so the load uses the URL with any parameters added above.
    String url = this.url;

    loadUrl(url, webView, refer, true, overrideAcceptLanguage, false);

  }

  /**
   * 是否需要自动设置网络请求的公共参数
   */
  protected boolean shouldAddCommonParams() {
    return needCommonParams;
  }

  private String addCommonParams(String url) {
    // Subclasses can override shouldAddCommonParams to force or suppress the parameters
    // independently of the argument.
    if (shouldAddCommonParams()) {
      return BaseApiClient.appendCommonParams(url);
    }
    return url;
  }

  /** Load webview with url and referer, optionally clearing the history afterwards */
  public void loadUrl(String url, WebView webView, String referer,
      boolean setDestUrl, boolean overrideAcceptLang, boolean clearHistoryIfCompleted) {
    // Returns without loading and without scheduling a history clear when no WebView is given.
    if (webView == null) {
      return;
    }
    WebViewHelper.loadUrlWithReferer(url, webView, referer, setDestUrl, overrideAcceptLang);

    // The clear runs 1000 ms later on the fragment's own webView field, whatever WebView was
    // passed, so history from the start of the load is dropped.
    if (clearHistoryIfCompleted) {
      this.webView.postDelayed(new Runnable() {
        @Override
        public void run() {
          clearWebHistory();
        }
      }, 1000);
    }
  }

  private void clearWebHistory() {
    if (webView != null) {
      webView.clearHistory();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results for other request codes, or with no pending page request, are left to the superclass
    // alone.
    if (requestCode == REQUEST_CODE_FILE_CHOOSER && fileCallback != null) {
      handleFileChooserResult(requestCode, resultCode, data);
    }
  }

  private void openImageChooser() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("image/*");
    // The chooser only offers openable images; multiple selection is not requested, though a
    // multi-item result is still handled below.
    startActivityForResult(Intent.createChooser(intent, "Image Chooser"), REQUEST_CODE_FILE_CHOOSER);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CODE_FILE_CHOOSER && fileCallback != null) {
      Uri[] results = null;
      // A cancelled pick or empty intent leaves results null, which tells the WebView no file was
      // chosen.
      if (resultCode == Activity.RESULT_OK && data != null) {
        String dataString = data.getDataString();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
          results = new Uri[clipData.getItemCount()];
          for (int i = 0; i < clipData.getItemCount(); i++) {
            results[i] = clipData.getItemAt(i).getUri();
          }
        }
        // When the intent has both clip items and a data string, the single data URI replaces the
        // clip list.
        if (dataString != null) {
          results = new Uri[]{Uri.parse(dataString)};
        }
      }
      // The callback is cleared after answering, so the WebView receives exactly one value for
      // this request.
      fileCallback.onReceiveValue(results);
      fileCallback = null;
    }
  }

  @Override
  public void onResume() {
    if (this.webView != null) {
      // Undoes the block applied by MSG_STOP_NETWORK, and the pending message is dropped so it
      // cannot re-block a resumed page.
      webView.getSettings().setBlockNetworkLoads(false);

      if (this.handler != null) {
        handler.removeMessages(MSG_STOP_NETWORK);
      }
    }

    super.onResume();
    WebViewCleaner.onResume(webView);

    applyBackground();

    if (jsBridge != null) {
      jsBridge.onResume();
    }

    if (schemeHandler != null) {
      schemeHandler.onResume();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    Activity activity = getActivity();
    WebViewCleaner.onPause(webView);
    WebViewLifecycle.pause(getActivity(), webView);

    // Schedules the block only for a page left paused in an activity that is not finishing and
    // whose URL is not exempt; a resume within 120000 ms (two minutes) cancels it.
    if (this.handler != null && activity != null && !activity.isFinishing() && !HybridUrlUtils.isExemptUrl(this.url)) {
      this.handler.sendEmptyMessageDelayed(MSG_STOP_NETWORK, 120000);
    }

    if (jsBridge != null) {
      jsBridge.onPause();
    }

    if (schemeHandler != null) {
      schemeHandler.onPause();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (likedPageHelper != null) {
      likedPageHelper.release();
      likedPageHelper = null;
    }

    if (jsBridge != null) {
      jsBridge.onDestroy();
    }
    // Called after the bridge is released, so the WebView is destroyed last.
    WebViewLifecycle.destroy(webView);
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg.what == MSG_STOP_NETWORK) {
      // The message can arrive after destruction; the check and the swallowed exception keep a
      // late message from touching a dead WebView.
      if (isNotDestroyed() && webView != null) {
        try {
          webView.getSettings().setBlockNetworkLoads(true);
        } catch (Exception e) {
        }
      }
    }
  }

  private void prepareUrl(String url) {
  }

  private void initDefaults() {
  }

  private void initCallbacks() {
  }

  /** force: reloads the page even while it is loading (the points screens, on each return). */
  public void refresh(boolean force) {
    // Forced refresh reloads even mid-load, while refresh() would only stop the current load.
    if (force) {
      webView.reload();
    } else {
      refresh();
    }
  }

  public void refresh() {
    // A second call during loading acts as stop, so repeated calls alternate between stopping and
    // reloading.
    if (loading) {
      webView.stopLoading();
    } else {
      webView.reload();
    }
  }

  void applyBackground() {
    // Only custom-fragment pages get the app's browser background color; others keep the WebView
    // default.
    if (!allowsCustomFragment) {
      return;
    }

    webView.setBackgroundColor(ContextCompat.getColor(context, R.color.browser_fragment_bg));
  }

  private void updateProgress(int progress) {
    // Any progress report marks the page loading, even when the bar is hidden.
    loading = true;
    if (progressBar != null && progressVisible) {
      progressBar.setProgress(progress);
      // New progress cancels a pending hide, so a page that restarts loading within the 500 ms
      // delay keeps its bar.
      handler.removeCallbacks(hideProgressTask);
      if (progressBar.getVisibility() == View.VISIBLE) {
        return;
      }
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  private void hideProgress() {
    // onPageReady runs on every delayed hide, also after an error, before the loading flag is
    // cleared.
    onPageReady();
    loading = false;
    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE && progressVisible) {
      progressBar.setVisibility(View.GONE);
    }
  }

  private void postHideProgress() {
    // The task exists only after onActivityCreated; before that no hide is scheduled.
    if (hideProgressTask != null) {
      handler.removeCallbacks(hideProgressTask);
      // Rescheduling replaces an earlier pending hide, so progress reaching 100 twice within 500
      // ms still hides once.
      handler.postDelayed(hideProgressTask, 500);
    }
  }

  private static void updateVisitedHistory(WebView view, String tag) {
    WebViewHelper.unusedHook(view, TAG, tag);
  }

  protected void onPageReady() {
  }

  public boolean onBackPressed() {
    // An open large-image view takes the back press before web history does.
    if (LargeImageFragment.dismissExisting(getFragmentManager())) {
      return true;
    }

    if (webView != null && webView.canGoBack()) {
      webView.goBack();
      return true;
    }

    // False lets the host activity handle back itself, for example to close.
    return false;
  }

  // Can be overriden by subclass
  public AppLogEvent createStatisticEvent() {
    FragmentActivity activity = getActivity();
    CombinedEvent event = new AppEvents.LogPbEvent();
    // Source and stat parameters are added only when the activity supplies them; otherwise the
    // event carries none.
    if (activity instanceof SourceParamProvider) {
      SourceParamProvider page = (SourceParamProvider) activity;
      event.combineEvent(page.getSourceParam(), page.getStatParam(true));
    }
    return event;
  }

  public void refreshStatisticEvent() {
    if (jsBridge != null) {
      // Gives the bridge a freshly built event so later reports use current source parameters.
      jsBridge.setStatisticEvent(createStatisticEvent());
    }
  }

  public JsBridgeHandler getSchemaHandler() {
    return jsBridge;
  }

  @Override
  public void onShareClick(ShareAction shareAction, EventParams params) {
  }

  @Override
  public void onClose() {
  }

  class BrowserChromeClient extends HybridWebChromeClient {
    BrowserChromeClient() {
      super(BrowserFragment.this);
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
      updateProgress(progress);
      // At 100 the bar hides after 500 ms rather than at once; see postHideProgress.
      if (progress >= 100) {
        postHideProgress();
      }
    }

    @Override
    public void onCloseWindow(WebView w) {
      // A page closing its window finishes the host activity, unless that activity is the main
      // page host.
      if (!(BrowserFragment.this.getActivity() instanceof MainPageHost)) {
        BrowserFragment.this.getActivity().finish();
      }
      super.onCloseWindow(w);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
      super.onReceivedTitle(webView, title);
      FragmentActivity activity = BrowserFragment.this.getActivity();
      // The web title is applied only when requested, non-empty, hosted by BrowserActivity and
      // that activity has no title yet, so a set title is never overwritten.
      if (useWebTitle && BrowserFragment.this.getActivity() != null && !StringUtils.isEmpty(title) && activity instanceof BrowserActivity) {
        BrowserActivity browserActivity = (BrowserActivity)activity;
        if (browserActivity.isTitleEmpty()) {
          browserActivity.setTitle(title);
        }
      }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
      // When fullscreen is not allowed the callback is not invoked, so the page is not told of a
      // refused view.
      if (!fullscreenAllowed) {
        return;
      }

      // Only one fullscreen view at a time: a second request is refused by reporting it hidden at
      // once.
      if (customView != null) {
        callback.onCustomViewHidden();
        return;
      }

      if (BrowserFragment.this.getActivity() != null && BrowserFragment.this.getActivity() instanceof BrowserActivity) {
        ((BrowserActivity) BrowserFragment.this.getActivity()).hideNavBar();
      }
      // Stored so that onHideCustomView, including one started from the frame's back press, can
      // notify the WebView.
      customViewCallback = callback;
      customViewFrame.addView(view);
      customView = view;
      customViewFrame.setVisibility(View.VISIBLE);
      customViewFrame.requestFocus();
    }

    @Override
    public void onHideCustomView() {
      // With no view shown there is nothing to remove; only the stale callback is dropped.
      if (customView == null) {
        customViewCallback = null;
        return;
      }

      if (BrowserFragment.this.getActivity() != null && BrowserFragment.this.getActivity() instanceof BrowserActivity) {
        ((BrowserActivity) BrowserFragment.this.getActivity()).showNavBar();
      }

      customViewFrame.setVisibility(View.GONE);
      customViewFrame.removeView(customView);
      customView = null;
      // The WebView is notified after the view leaves the frame and customView is cleared.
      customViewCallback.onCustomViewHidden();
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceId) {
      if (Logger.isDebug()) {
        Logger.debug(TAG, message + " -- line " + lineNumber);
      }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
        WebChromeClient.FileChooserParams fileChooserParams) {
      // A newer request replaces any pending callback before the chooser opens.
      fileCallback = callback;
      openImageChooser();
      // Returning true tells the WebView this fragment will answer the callback, which happens in
      // onActivityResult.
      return true;
    }
  }

  public class BrowserWebViewClient extends GeckoWebClient {

    @Override
    public void onLoadResource(WebView view, String url) {
      if (Logger.isDebug() && !IntentHelper.isNativeScheme(url)) {
        Logger.debug(TAG, "onLoadResource " + url);
      }
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (Logger.isDebug()) {
        Logger.debug(TAG, "shouldOverrideUrlLoading " + url);
      }

      // Ad links open outside the WebView only for a video ad with the DSP link setting on; true
      // then keeps the WebView from loading the URL.
      if (isAdEnabled() && AdUtils.openLink(getActivity(), url)) {
        Ad ad = getBrowserAd();
        // The open is logged and a deeplink check scheduled only when there is an ad and event tag
        // and the URL is not a Play Store link.
        if (ad != null && adEventTag != null && !AdUtils.isPlayStoreUrl(url)) {
          AdEvent wrapperEvent = ad.createEvent(adEventTag, "open_url_app");
          if (wrapperEvent != null) {
            AppLogManager.sendAdEvent(wrapperEvent);
          }
          AdEventReporter.scheduleDeeplinkCheck(ad, AdEvent.normalizeCategory("embeded_ad"));
        }
        return true;
      }

      // Native scheme URLs are left to the WebView's own loading.
      if (IntentHelper.isNativeScheme(url)) {
        return false;
      }

      try {
        Uri uri = Uri.parse(url);
        // A URL with no scheme throws here, and the outer catch returns false, so the WebView
        // handles it.
        final String scheme = uri.getScheme().toLowerCase();
        // Empty and "about" schemes stay in the WebView, which also covers the about:blank loaded
        // on error.
        if (TextUtils.isEmpty(scheme)) {
          return false;
        } else if ("about".equals(scheme)) {
          return false;
        }

        if (jsBridge != null) {
          try {
            // Local "webview" URIs carry this page's type in bundle_page_type before the bridge
            // sees them.
            if (("sslocal".equals(scheme) || "localsdk".equals(scheme)) && "webview".equals(uri.getHost())) {
              UrlBuilder urlBuilder = new UrlBuilder(url);
              urlBuilder.addParam("bundle_page_type", pageType);
              uri = Uri.parse(urlBuilder.toString());
            }

            // The bridge, then the page's interceptor, gets first chance at the URI. Its
            // exceptions are logged, and the remaining checks still run.
            if (jsBridge.shouldIntercept(uri)) {
              return true;
            }
          } catch (Exception e) {
            Logger.warn(TAG, "TTAndroidObj handleUri exception: " + e);
          }
        }
        // Web URLs fall through to false; every other scheme is handled outside the WebView and
        // returns true.
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
          // URLs the app intercepts are consumed without opening anything.
          if (appSettings.isInterceptUrl(url)) {
            return true;
          }
          // Local schemes are converted to the app's form before opening.
          if ("sslocal".equals(scheme) || "localsdk".equals(scheme)) {
            url = AdsAppBaseActivity.convertLocalScheme(url);
          }
          try {
            AdsAppBaseActivity.openUrl(getActivity(), url);
          } catch (Exception e) {
            Logger.warn("TAG", "action view " + url + " exception: " + e);
          }

          // True even when opening failed, so the WebView never tries to load a non-web scheme
          // itself.
          return true;
        }
      } catch (Exception e) {
        Logger.warn("TAG", "view url " + url + " exception: " + e);
        return false;
      }
      return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // Hides the bar after the usual delay, because a failed load may never report progress 100.
      postHideProgress();
      if(webView != null) {
        // The failed page is replaced by a blank page so its error content does not show behind
        // the retry view.
        webView.loadUrl("about:blank");
      }
      errorLayout.setVisibility(View.VISIBLE);
      statusView.showRetry();
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
      if (Logger.isDebug()) {
        Logger.info(TAG, "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
      }
      super.doUpdateVisitedHistory(view, url, isReload);
      updateVisitedHistory(view, "updateHistory");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      if (Logger.isDebug()) {
        Logger.info(TAG, "onPageFinished " + url);
        Logger.verbose("Cookies", "Cookies present = " + (CookieManager.getInstance().getCookie(url) != null));
      }
      super.onPageFinished(view, url);
      // The activity learns after each load whether back navigation can stay in the WebView.
      if (getActivity() instanceof NavigationListener) {
        ((NavigationListener) getActivity()).onNavigationChanged(view.canGoBack());
      }
      // Ad info is injected after the superclass handling, on every finished page.
      AdJsUtils.injectAdInfoScript(view, getContext());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      if (Logger.isDebug()) {
        Logger.info(TAG, "onPageStarted " + url);
      }
    }
  }

  private boolean isAdEnabled() {
    Ad ad = getBrowserAd();
    if(ad != null) {
      // The ad path needs an ad from the hosting activity, a video ad and the DSP link preference
      // set; otherwise it is false.
      return ad.isVideoAd() && AdConfigPrefModel.getInstance().buzzVideoDspLink.getValue();
    }
    return false;
  }

  private Ad getBrowserAd() {
    FragmentActivity act = getActivity();
    // Only a BrowserActivity host can supply an ad; under any other host ad handling is off.
    if(act instanceof BrowserActivity) {
      return ((BrowserActivity) act).getAd();
    }
    return null;
  }

  private DetailStatusView.StatusViewCallback statusCallback = new DetailStatusView.StatusViewCallback() {
    @Override
    public void onRetry() {
      // Retry does nothing while offline, so the error layout stays visible until a retry
      // succeeds.
      if (webView != null && NetworkUtils.isNetworkAvailable(context)) {
        webView.loadUrl(url);
        errorLayout.setVisibility(View.GONE);
      }
    }
  };
}
