/*
 * Turns an article into processed content for a DetailLoadListener. A database query runs first on
 * a background scheduler, and only when it holds no cached content is the article URL downloaded
 * with OkHttp, loaded into an invisible WebView and processed by injected JavaScript. The script
 * reports back by navigating to an sslocal URL, which the WebViewClient routes to
 * handleSslocalUri. Each outcome other than a timeout passes through finishLoad, which cancels
 * timers, posts the result on the MessageHandler2, reports timings and stores fresh web content.
 * Two timeout Runnables posted on the same handler set a shared flag that silences later results.
 */
package com.ss.android.application.article.detail.newdetail;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.ArticleStore;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.DetailData;
import com.ss.android.articlejs.ArticleJsFiles;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.framework.threadpool.ThreadPools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Load article content from database or webpage if not cached, then give back to listener. Use
 * webview to execute javascript html processing.
 */
public class ArticleDetailHelper {
  // Cache parameters
  private static final long sCacheTimeout = DisplaySettings.getInstance().getDbCacheTimeoutDays();

  // Timeout parameters
  private static final long sDetailTimeout = DisplaySettings.getInstance().getTransCodeTimeoutMillis();
  /**
   * Both timeouts are read once, when the class loads; this one covers only the HTML download,
   * while sDetailTimeout covers the whole load from the database query to the script result.
   */
  private static final long sHtmlTimeout = DisplaySettings.getInstance().getHtmlDownloadTimeoutMillis();

  // Load listener callback
  public interface DetailLoadListener {
    void onLoadStart();
    void onContentReady(String content);
    /**
     * The step codes used below are 0 for a detail timeout, 1 for a download timeout, 2 for a
     * script result, 3 for a missing script or trans code, 4 for a download error and 5 for a
     * database error; error may be null.
     */
    void onLoadError(String error, int step);
  }

  /**
   * Collects time stamps and flags for load diagnosis.
   */
  private class LoadTimings {
    /**
     * A start time of zero means the step never began, and getElapsed then returns zero.
     */
    private long detailStartTime = 0;
    private long htmlStartTime = 0;
    private long scriptStartTime = 0;

    /**
     * Durations are in milliseconds and are copied into the statistics event.
     */
    private long dbContentDuration = 0;
    private long downloadDuration = 0;
    private long transCodeDuration = 0;

    /**
     * True only when the database returned a non-empty logExtra.
     */
    private boolean hasCachedContent = false;
  }

  /**
   * Answers script, style and image requests with empty responses, starts the injection once the
   * page is loaded and hands navigations to {@link #handleUrl(String)}.
   */
  private class ArticleWebViewClient extends WebViewClient {

    /**
     * Used as the body of every blocked response.
     */
    private final ByteArrayInputStream emptyStream = new ByteArrayInputStream("".getBytes());

    @Override
    public void onPageFinished(final WebView view, final String url) {
      // Only the base URL given to loadDataWithBaseURL starts injection, so finishing about:blank
      // after a timeout injects nothing.
      if (url.equals("file:///android_asset/article/")) {
        injectScript();
      }
    }

    /**
     * Used from API 21; the String overload below serves older platforms.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(final WebView view,
                                                      final WebResourceRequest request) {
      if (null != request && null != request.getUrl()) {
        return buildResponse(request.getUrl().toString());
      }
      return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
      if (!TextUtils.isEmpty(url)) {
        return buildResponse(url);
      }
      return null;
    }

    /**
     * Returning true keeps the WebView from loading the URL itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
      return handleUrl(url);
    }

    /**
     * A non-null response blocks the resource with an empty body; null lets the WebView fetch it
     * normally.
     */
    private WebResourceResponse buildResponse(final String url) {
      if (TextUtils.isEmpty(url)) {
        return null;
      }
      final String mimeType = guessMimeType(url);
      if (!TextUtils.isEmpty(mimeType)) {
        return new WebResourceResponse(mimeType, "utf-8", emptyStream);
      }
      return null;
    }

    /**
     * Matches substrings anywhere in the URL: "x/app.js?v=2" gives text/javascript, and
     * "photo.jpeg" matches ".jpe" and gives image/jpeg.
     */
    private String guessMimeType(final String url) {
      if (url.contains(".js")) {
        return "text/javascript";
      }
      if (url.contains(".css")) {
        return "text/css";
      }
      if (url.contains(".png")) {
        return "image/png";
      }
      if (url.contains(".gif")) {
        return "image/gif";
      }
      if (url.contains(".jpg") || url.contains(".jpe")) {
        return "image/jpeg";
      }
      return null;
    }

  }

  private Context mContext;
  /**
   * Holds the built injection script through getDb/setDb and supplies the page cache.
   */
  private AppData mScriptCache;
  private MessageHandler2 mHandler;
  /**
   * Held weakly; each callback reads it again and skips the call if it has been cleared.
   */
  private WeakReference<DetailLoadListener> mListener;

  /**
   * Only changes the load type written to statistics.
   */
  private boolean mPreload;
  /**
   * Downloaded HTML keyed by article URL; every access is wrapped in mLock.
   */
  private LRUCacheLinkedHashMap<String, String> mPageCache;
  private Article mArticle;

  private final WebView mWebView;
  private final ArticleWebViewClient mWebViewClient;

  /**
   * Set by either timeout task; once true, finishLoad posts nothing to the listener and reports no
   * statistics.
   */
  private volatile boolean mTimedOut = false;
  private final Object mLock = new Object();

  /**
   * Built once per helper so removeCallbacks can match the exact instance that was posted.
   */
  private final Runnable mDetailTimeoutTask;
  private final Runnable mHtmlTimeoutTask;

  private LoadTimings mTimings;

  public ArticleDetailHelper(final Context context,
                             final MessageHandler2 handler, boolean preload,
                             final DetailLoadListener listener) {
    mContext = context;
    mWebView = new WebView(context);
    mWebViewClient = new ArticleWebViewClient();

    mHandler = handler;
    mTimings = new LoadTimings();
    mListener = new WeakReference<>(listener);

    mScriptCache = AppData.getInstance();
    mPreload = preload;

    mPageCache = mScriptCache.getLinkCache(16);
    mDetailTimeoutTask = createDetailTimeout();
    mHtmlTimeoutTask = createHtmlTimeout();
    setupWebView();
  }

  /**
   * The listener gets onLoadStart even for a null article, which then does nothing more.
   */
  public void loadArticle(final Article article) {
    mArticle = article;
    notifyLoading();

    if (mArticle != null) {
      mTimings.detailStartTime = System.currentTimeMillis();
      scheduleTimeout(true, mDetailTimeoutTask, sDetailTimeout);

      // The query runs on the database scheduler and its result arrives on the main thread, so the
      // WebView is only touched there.
      Observable
          .create(new Observable.OnSubscribe<DetailData>() {
            @Override
            public void call(final Subscriber<? super DetailData> subscriber) {
              // step 1: try loading article from db
              subscriber.onNext(getArticleDetail(article));
            }
          })
          .subscribeOn(ThreadPools.databaseScheduler())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<DetailData>() {
            @Override
            public void onNext(final DetailData articleDetail) {
              onDetailLoaded(articleDetail);
            }

            @Override
            public void onCompleted() {
              // empty
            }

            @Override
            public void onError(final Throwable e) {
              // Step 5, with fromWeb false, so no statistics are sent.
              finishLoad(false, null, "download html on error", 5, false);
            }

            public void onDetailLoaded(final DetailData articleDetail) {
              mTimings.dbContentDuration = getElapsed(mTimings.detailStartTime);
              // The cached logExtra string is handed to the listener directly as content.
              mTimings.hasCachedContent = (articleDetail != null && !TextUtils.isEmpty(articleDetail.logExtra));
              if (mTimings.hasCachedContent) {
                // got content from db, finish loading, no need for download/ transcode
                finishLoad(true, articleDetail.logExtra, null, -1, false);
              } else {
                // step 2: download html from web
                fetchHtml(article.mArticleUrl);
              }
            }
          });
    }
  }

  /**
   * Called only by the timeout tasks; it reports statistics even though mTimedOut is already set.
   */
  private void notifyFailure(final int step) {
    final DetailLoadListener l = mListener.get();
    if (l != null) {
      l.onLoadError(null, step);
    }

    reportStatistics(mContext, false, null, step);
  }

  private void notifyLoading() {
    final DetailLoadListener l = mListener.get();
    if (l != null) {
      l.onLoadStart();
    }
  }

  /**
   * fromWeb is true for the download and script paths; only those cancel the HTML timer, send
   * statistics and save content.
   */
  private void finishLoad(final boolean success, final String content, final String error,
                          final int step, boolean fromWeb) {
    if (fromWeb) {
      scheduleTimeout(false, mHtmlTimeoutTask, -1);
    }
    scheduleTimeout(false, mDetailTimeoutTask, -1);

    if (success && mArticle != null) {
      // applyDisplaySettings gets true for content from the database and false for freshly
      // processed content.
      mArticle.applyDisplaySettings(!fromWeb);
    }
    if (mHandler != null && !mTimedOut) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          final DetailLoadListener l = mListener.get();
          if (l != null) {
            // A success with empty content still reaches the listener as onLoadError.
            if (success && !StringUtils.isEmpty(content)) {
              l.onContentReady(content);
            } else {
              l.onLoadError(error, step);
            }
          }
        }
      });
    }

    if (fromWeb && !mTimedOut) {
      reportStatistics(mContext, success, error, step);
    }
    if (success && fromWeb) {
      saveArticleContent(content);
    }
  }

  /**
   * No event is sent when the load never started or when transCodeDuration is zero, that is, when
   * handleUrl never ran; a download error at step 4 therefore sends nothing.
   */
  private void reportStatistics(final Context context, final boolean success,
                                final String failureMsg, final int step) {
    if (context == null) {
      return;
    }

    final StatEventParams.NativeTransCodeEvent event = new StatEventParams.NativeTransCodeEvent();
    event.mDuration = getElapsed(mTimings.detailStartTime);
    if (event.mDuration == 0) return;

    event.mDurationDownloadWeb = mTimings.downloadDuration;
    event.mDurationGetContentFromDB = mTimings.dbContentDuration;
    event.mDurationTransCode = mTimings.transCodeDuration;
    if (event.mDurationTransCode == 0) return;

    if (success) {
      event.mResult = "success";
    } else {
      event.mResult = "fail";
      event.mFailureType = Integer.toString(step);
      event.mScriptExecuteFailureMsg = failureMsg;
    }

    event.mLoadType = mPreload ? "preload" : "detail_load";
    EventReporter.reportEvent(event);
  }

  /**
   * With schedule false the delay is ignored and any pending post of task is removed; without a
   * handler nothing happens.
   */
  private void scheduleTimeout(final boolean schedule, final Runnable task, long delay) {
    if (task == null) return;

    if (mHandler != null) {
      if (schedule) {
        mHandler.postDelayed(task, delay);
      } else {
        mHandler.removeCallbacks(task);
      }
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void setupWebView() {
    // JavaScript must be on for the injected script and the crawl call.
    mWebView.getSettings().setJavaScriptEnabled(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // The page is based at a file URL, so file pages are kept from reading other files or remote
      // origins.
      mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
      mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
    }
    mWebView.setWebViewClient(mWebViewClient);
    // The view is never shown; it only runs the processing script.
    mWebView.setVisibility(View.INVISIBLE);
  }

  /**
   * Any Throwable is logged and null is returned, so onDetailLoaded falls through to a download.
   */
  private com.ss.android.application.article.detail.DetailData getArticleDetail(final Article article) {
    if (article == null) {
      return null;
    }
    try {
      com.ss.android.application.article.detail.DetailData detail = null;
      final ArticleStore store = ArticleStore.getInstance();
      if (null != store) {
        detail = store.queryArticleDetail(article, false);
      }
      return detail;
    } catch (final Throwable e) {
      Logger.d("DetailTransCodeHelper", "get article detail exception: " + e);
    }
    return null;
  }

  private void fetchHtml(final String url) {
    String cachedPage = null;
    synchronized (mLock) {
      cachedPage = mPageCache.get(url);
    }

    // A cached page skips the download and its timer, so downloadDuration keeps its earlier value.
    if (!TextUtils.isEmpty(cachedPage)) {
      loadHtml(cachedPage);
      return;
    }

    synchronized (mLock) {
      // When the cache reports url as pending, no download or HTML timer starts, and this load
      // waits only on the detail timeout.
      if (mPageCache.containsPendingKey(url)) {
        return;
      }
    }

    mTimings.htmlStartTime = System.currentTimeMillis();
    scheduleTimeout(true, mHtmlTimeoutTask, sHtmlTimeout);

    Observable
        .create(new Observable.OnSubscribe<String>() {
          @Override
          public void call(final Subscriber<? super String> subscriber) {
            // A new client is made for each download; an empty body is treated as an error.
            final OkHttpClient client = new OkHttpClient();
            final Request request = new Request.Builder().url(url).build();

            try {
              final String body = client.newCall(request).execute().body().string();
              if (!TextUtils.isEmpty(body)) {
                subscriber.onNext(body);
              } else {
                subscriber.onError(new java.lang.Throwable("Empty Response"));
              }
            } catch (IOException e) {
              e.printStackTrace();
              subscriber.onError(e);
            } finally {
              subscriber.onCompleted();
            }
          }
        })
        .subscribeOn(ThreadPools.networkScheduler())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<String>() {
          @Override
          @SuppressLint("JavascriptInterface")
          public void onNext(final String s) {
            onDownloaded(s);
          }

          @Override
          public void onCompleted() {
            // empty
          }

          @Override
          public void onError(final Throwable e) {
            // Clearing the pending mark lets a later load try the URL again.
            synchronized (mLock) {
              if (mPageCache != null) {
                mPageCache.removePendingKey(url);
              }
            }
            finishLoad(false, null, "download html on error", 4, true);
          }

          @SuppressLint("JavascriptInterface")
          public void onDownloaded(final String html) {
            // A body that arrives after a timeout is dropped and not cached.
            if (!mTimedOut) {
              // html loaded in time, receive it
              scheduleTimeout(false, mHtmlTimeoutTask, sHtmlTimeout);
              mTimings.downloadDuration = getElapsed(mTimings.htmlStartTime);
              synchronized (mLock) {
                mPageCache.put(url, html);
              }
              loadHtml(html);
            }
          }
        });
  }

  private void loadHtml(final String html) {
    // This base URL is what onPageFinished checks before injecting the script.
    mWebView.loadDataWithBaseURL("file:///android_asset/article/", html, "text/html", "utf-8", "");
  }

  private void injectScript() {
    // step 3: try get injection script from memory, then build the script from js file if needed
    final String injectStr = mScriptCache.getDb();

    if (!TextUtils.isEmpty(injectStr)) {
      executeScript(injectStr);
    } else {
      final String scriptText = ArticleJsFiles.buildInjectScript(mContext,
          new String[]{"article/article.css"}, new String[]{"article/zepto.js", "article/crawl_article.js"});
      if (!TextUtils.isEmpty(scriptText)) {
        mScriptCache.setDb(scriptText);
        executeScript(scriptText);
      } else {
        // Step 3 with fromWeb false, so the HTML timer is not cancelled here.
        finishLoad(false, null, "getInjectScriptStr Error", 3, false);
      }
    }
  }

  private void executeScript(final String script) {
    // handleUrl measures transCodeDuration from this time.
    mTimings.scriptStartTime = System.currentTimeMillis();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      mWebView.evaluateJavascript(script, new ValueCallback<String>() {
        @Override
        public void onReceiveValue(final String result) {
          onScriptResult(result);
        }

        // The crawl call runs only after the injected script has finished; its result value is
        // ignored.
        public void onScriptResult(final String result) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final String transCode = getArticleTransCode();
            if (transCode != null) {
              mWebView
                  .evaluateJavascript(buildCrawlCall(transCode), null);
            }
          }
        }
      });
    } else {
      // Before KitKat both scripts are sent with loadUrl, one after the other, with no completion
      // callback.
      mWebView.loadUrl(script);
      final String transCode = getArticleTransCode();
      if (transCode != null) {
        mWebView.loadUrl(buildCrawlCall(transCode));
      }
    }
  }

  // Reports a failure and returns null when the article has no trans code
  private String getArticleTransCode() {
    // On failure the caller skips the crawl call, and the load ends at step 3.
    if (mArticle == null || (mArticle.mArticleTransCode == null)) {
      finishLoad(false, null, "xpath is null", 3, false);
      return null;
    }
    return mArticle.mArticleTransCode.toString();
  }

  /**
   * For transCode "{a:1}" this gives "javascript:(function() { crawlArticle({a:1}); })();".
   */
  private String buildCrawlCall(final String transCode) {
    return "javascript:(function() { " + "crawlArticle(" + transCode + "); " + "})();";
  }

  /**
   * The detail counts as saved only when saveArticleDetail returns a positive value, and only then
   * is mContentLoaded set.
   */
  private void saveArticleContent(final String logExtra) {
    if (mArticle != null && mContext != null) {
      ArticleStore.getInstance().saveArticle(mArticle);
      final boolean success =
          (ArticleStore.getInstance().saveArticleDetail(mArticle, logExtra, null, null, null, null,
              System.currentTimeMillis(), sCacheTimeout) > 0);
      if (success) {
        mArticle.mContentLoaded = true;
      }
    }
  }

  /**
   * For example, a start of 1000 with the clock at 1250 gives 250.
   */
  private long getElapsed(long start) {
    if (start == 0) return 0;
    return System.currentTimeMillis() - start;
  }

  private boolean handleUrl(final String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }

    // Every navigation, sslocal or not, overwrites transCodeDuration.
    mTimings.transCodeDuration = getElapsed(mTimings.scriptStartTime);
    return handleSslocalUri(Uri.parse(url));
  }

  private boolean handleSslocalUri(final Uri uri) {
    if (uri == null) {
      return false;
    }
    // Other schemes return false, and the WebView loads them normally.
    if (!"sslocal".equals(uri.getScheme())) {
      return false;
    }

    final String result = getQueryParam(uri, "result");
    final String content = getQueryParam(uri, "content");
    final String error = getQueryParam(uri, "error");
    // Only result "1" counts as success; content and error come from the query string.
    finishLoad("1".equals(result), content, error, 2, true);

    return true;
  }

  /**
   * Get a query parameter from an url.
   *
   * @param uri The url.
   * @param key The key of the parameter.
   * @return The string value of the parameter.
   */
  private String getQueryParam(final Uri uri, final String key) {
    // getQueryParameter returns null for a missing key; an exception leaves the initial value.
    String value = "";
    try {
      value = uri.getQueryParameter(key);
    } catch (Exception e) {
      // ignore
    }
    return value;
  }

  /**
   * Create session-specific detail timeout runnable
   */
  private Runnable createDetailTimeout() {
    // Reports step 0, then stops the WebView and loads about:blank so the page cannot deliver a
    // late result.
    return new Runnable() {
      @Override
      public void run() {
        mTimedOut = true;
        notifyFailure(0);
        if (mWebView != null) {
          mWebView.stopLoading();
          mWebView.loadUrl("about:blank");
        }
      }
    };
  }

  /**
   * Create session-specific html timeout runnable
   */
  private Runnable createHtmlTimeout() {
    // Also cancels the detail timer, so a download timeout reports only step 1.
    return new Runnable() {
      @Override
      public void run() {
        mTimedOut = true;
        scheduleTimeout(false, mDetailTimeoutTask, -1);
        notifyFailure(1);
        if (mWebView != null) {
          mWebView.stopLoading();
          mWebView.loadUrl("about:blank");
        }
      }
    };
  }
}
