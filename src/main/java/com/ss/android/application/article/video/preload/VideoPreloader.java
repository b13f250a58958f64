/*
 * Starts a local proxy server backed by either a size-capped preload cache or a download cache,
 * and asks its Preloader to fetch article, push or arbitrary videos ahead of playback. The article
 * entry points run preloadArticleVideo on a background task. It takes the stream URL from
 * PageCache, or resolves it through LeechUrlResolver and stores it back there. Static flags let
 * cache setup, download setup and the server start each return at once after they have run.
 * proxyListener turns proxy callbacks into EventBus events. getCacheStatus, deleteCache and
 * setPreloadEnabled query or adjust entries by video key.
 */
package com.ss.android.application.article.video.preload;

import android.content.Context;
import android.widget.Toast;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.video.ArticleVideoController;
import com.ss.android.application.article.video.leech.LeechUrlResolver;
import com.ss.android.application.app.core.WebViewHelper;
import com.ss.android.application.social.SocialFiles;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.network.task.BackgroundTask;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.kit.string.StringUtils;
import com.ralvotix.proxyserver.DownloadCache;
import com.ralvotix.proxyserver.PreloadCache;
import com.ralvotix.proxyserver.Preloader;
import com.ralvotix.proxyserver.ProxyListener;
import com.ralvotix.proxyserver.ProxyManager;
import com.ralvotix.proxyserver.ProxyServer;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 视频预加载工具类
 */
public class VideoPreloader {
    protected static String TAG = "b";
    /**
     * Shared by startVideoCache and startDownloadCache, so the proxy server is started once,
     * whichever mode is set up first.
     */
    private static boolean serverStarted = false;
    /**
     * Set only after initCacheServer and the server start have returned without throwing.
     */
    private static boolean cacheStarted = false;
    private static boolean downloadStarted = false;

    public static void preloadVideo(String key, String url) {
        startDownloadCache();
        // As in the needCache path of preloadArticleVideo, the limit is Integer.MAX_VALUE, but the
        // second flag here is true rather than false.
        Preloader.getInstance().preload(true, true, Integer.MAX_VALUE, key, url);
    }

    public static void startVideoCache() {
        if (cacheStarted) {
            return;
        }

        Logger.debug(TAG, "Try start Video Cache");
        try {
            // initCacheServer swallows its own exceptions, so a failed cache setup still goes on
            // to start the server and mark the cache as started.
            initCacheServer();

            if (!serverStarted) {
                serverStarted = true;
                // Only an exception from the server start reaches the catch below; it leaves
                // cacheStarted false, so a later call tries again.
                ProxyServer.getInstance().start();
            }

            cacheStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void startDownloadCache() {
        if (downloadStarted) {
            return;
        }
        Logger.debug(TAG, "Try Start Download Video Cache");
        try {
            initDownloadServer();

            if (!serverStarted) {
                serverStarted = true;
                ProxyServer.getInstance().start();
            }

            downloadStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initCacheServer() {
        try {
            PreloadCache cache = new PreloadCache(WebViewHelper.getCacheSubDir(BaseApplication.getInstance(), "video-cache"));
            // 50 MB, i.e. 52,428,800 bytes.
            cache.setMaxSize(50 * 1024 * 1024);
            ProxyManager.init(cache, BaseApplication.getInstance());
            ProxyManager.setListener(proxyListener);
        } catch (Exception ignored) {
        }
    }

    public static void initDownloadServer() {
        try {
            File localCache = SocialFiles.getDownloadDir(BaseApplication.getInstance(), true);

            DownloadCache cache = new DownloadCache(localCache);
            ProxyManager.setMode(2);
            ProxyManager.init(cache, BaseApplication.getInstance());
            ProxyManager.setListener(proxyListener);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the result, cache-info, 416, download-update and progress callbacks act; the others
     * have empty bodies.
     */
    private static ProxyListener proxyListener = new ProxyListener() {
        @Override
        public void onPreloadResult(Boolean success, String url, Throwable throwable) {
            // A null or false result posts nothing, so subscribers hear only about successful
            // preloads.
            if (success != null && success){
                EventBus.getDefault().post(
                        new PreloadResultEvent(success, throwable, url));
            }
        }

        @Override
        public void onMessage(String aaa, String bbb) {

        }

        @Override
        public void onRequestFinished(boolean startPlay, IOException exception, int httpCode, long readBytes, long readCount, String url, String realUrl, String cacheStatus, String hitCache) {

        }

        @Override
        public void onRead(boolean debug, String key, int code, long value) {

        }

        @Override
        public void onCacheInfo(boolean debug, String msg, boolean isHit, int threadCount, int cur, int end, int fileLength, String realUrl){
            EventBus.getDefault().post(new ArticleVideoController.CacheInfoEvent(msg, isHit, threadCount, cur ,end, fileLength, realUrl));
        }

        @Override
        public void on416(JSONObject jsonObject) {
            if (jsonObject != null){
                Logger.debug(TAG, "on416: " + jsonObject.toString());
            }
        }

        @Override
        public void onDownloadUpdate(boolean needCache, final String key, int length, int totalLength) {
            // Only updates with needCache set that are not yet complete go on to refresh the
            // entry; a length equal to totalLength returns early.
            if (!needCache) {
                return;
            }
            if (length == totalLength) return;

            final DownloadCache cacheServer = ProxyManager.getDownloadCache();
            if (cacheServer != null) {
                // refresh runs on the background scheduler and PreloadDoneEvent is then posted on
                // the main thread, one event per partial update.
                Observable.just(1).observeOn(ThreadPools.backgroundScheduler())
                        .map(new Func1<Integer, Integer>() {
                            @Override
                            public Integer call(Integer value) {
                                cacheServer.refresh(key);
                                return value;
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer value) {
                        EventBus.getDefault().post(
                                new PreloadDoneEvent());
                    }
                });
            }
        }

        @Override
        public void onProgress(boolean needCache, String msg, int current, int total) {
            // The needCache flag is carried in the event's finished field and the message in its
            // key field.
            EventBus.getDefault().post(
                    new PreloadProgressEvent(needCache, msg, current, total));
        }
    };

    public static void clearCache() {
        // Download-cache entries are left alone here; deleteCache removes those one key at a time.
        PreloadCache cacheServer = ProxyManager.getPreloadCache();
        if (cacheServer != null) {
            cacheServer.clear();
        }
    }


    public static class PreloadProgressEvent {
        public boolean finished;
        public String key;
        public int current = 0;
        public int total = 0;

        public PreloadProgressEvent(boolean finished, String key, int current, int total) {

            this.finished = finished;
            this.key = key;
            this.current = current;
            this.total = total;
        }
    }

    public static class PreloadTask {
        public Article article;

        public PreloadTask(Article article) {
            this.article = article;
        }
    }

    public static class PreloadResultEvent {
        public Boolean success;
        public Throwable error;
        public String url;

        public PreloadResultEvent(Boolean success, Throwable error, String url) {
            this.error = error;
            this.url = url;
            this.success = success;
        }
    }

    public static class PreloadDoneEvent {
        public PreloadDoneEvent() {

        }
    }

    private static void preloadArticleVideo(final Context context, final Article item, final
    boolean needCache) {
        if (item == null) {
            return;
        }

        // Same network-dependent limit as in AdPreloader; it applies only when needCache is false.
        int cacheSize;
        if (NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.MOBILE_4G
                && AppData.getInstance().isVideo4gCacheSwitchOn()) {
            cacheSize = AppData.getInstance().getVideoCacheMaxSize4g();
        } else {
            cacheSize = AppData.getInstance().getVideoCacheMaxSize();
        }

        String videoUrl = null;
        // A URL already cached for this video key, for example from an earlier leech below, means
        // the resolve step is skipped.
        PageCache.Entry cacheItem = PageCache.getInstance().getEntry(item.getVideoKey());
        if (cacheItem != null) {
            videoUrl = cacheItem.url;
        }
        if (IntentHelper.isNotEmpty(videoUrl)) {
            Logger.debug(TAG, "try preload video: " + item.mTitle);
            // needCache lifts the size limit to Integer.MAX_VALUE; otherwise the network-dependent
            // limit applies.
            Preloader.getInstance().preload(needCache, false, needCache ? Integer.MAX_VALUE : cacheSize, item.getVideoKey(), videoUrl);
        } else {
            final int finalCacheSize = cacheSize;
            LeechUrlResolver.leechUrl(item)
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.error(TAG,
                                    "Preload Video Error: " + (e == null ? "null" : e.getMessage()));
                            // The error is always logged, but the toast appears only when the
                            // video-error setting is on.
                            if (SettingsManager.getInstance().getShowVideoErrorContent()) {
                                ToastUtil.show("Preload Leech Error: " + item.mVideo.type, Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            preloadFromUrl((String)o);
                        }

                        private void preloadFromUrl(String url) {
                            if (IntentHelper.isNotEmpty(url)) {
                                Logger.debug(TAG, "try preload video: " + item.mTitle);
                                // The resolved URL is stored before preloading, so later calls for
                                // this key take the direct path above.
                                PageCache.getInstance().setUrl(item.getVideoKey(), url);
                                Preloader.getInstance().preload(needCache, false, needCache ? Integer.MAX_VALUE : finalCacheSize, item
                                        .getVideoKey(), url);
                            } else{
                                if (SettingsManager.getInstance().getShowVideoErrorContent()) {
                                    ToastUtil.show("Preload Leech Error: " + item.mVideo.type, Toast.LENGTH_LONG);
                                }
                            }
                        }
                    });

        }
    }

    public static void preloadArticle(final Context context, final Article item) {
        if (!AppData.getInstance().isVideoCacheSwitchOn()) {
            return;
        }
        startVideoCache();

        // Network gate: Wi-Fi, or 4G with the 4G switch on; on other networks nothing is queued.
        if (NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.WIFI
                || (NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.MOBILE_4G
                && AppData.getInstance().isVideo4gCacheSwitchOn())) {
            new BackgroundTask(new Runnable() {
                @Override
                public void run() {
                    // native encrypted videos first go through the url cache
                    if (!item.mVideo.isNativeEncrypt() ||
                            !PageCache.getInstance().preload(context, item, false)) {
                        // Videos that are not native encrypted, and encrypted ones that PageCache
                        // did not handle, fall through to the direct preload.
                        preloadArticleVideo(context, item, false);
                    }
                }
            }, "video-preload", false).start();
        }
    }

    public static void downloadArticle(final Context context, final Article item) {
        // Unlike preloadArticle, downloads skip the cache switch and network checks and set up the
        // download cache instead.
        startDownloadCache();

        new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                // native encrypted videos first go through the url cache
                if (!item.mVideo.isNativeEncrypt() ||
                        !PageCache.getInstance().preload(context, item, true)) {
                    preloadArticleVideo(context, item, true);
                }
            }
        }, "video-download", false).start();
    }

    public static void preloadPushVideo(final Context context, final Article item) {
        if (!AppData.getInstance().isVideoCacheSwitchOn()) {
            return;
        }
        startVideoCache();
        if (NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.WIFI
                || (NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.MOBILE_4G
                && AppData.getInstance().isVideo4gCacheSwitchOn())) {
            new BackgroundTask(new Runnable() {
                @Override
                public void run() {
                    // Push videos go straight to the direct preload, without the PageCache step
                    // that preloadArticle uses for native encrypted videos.
                    preloadArticleVideo(context, item, false);
                }
            }, "video-push-preload", false).start();
        }
    }

    /**
     * Compares the cached size against the total size for the key. For example, 300 of 1000 bytes
     * gives 1 and 1000 of 1000 gives 2. Nothing cached, an empty key, or a cached size larger than
     * the total gives 0. The first flag is fixed at true, and needCache is passed as the second.
     */
    public static int getCacheStatus(String key, boolean needCache) {
        if (StringUtils.isEmpty(key)) {
            return 0;
        }
        long cacheSize = Preloader.getInstance().getCachedSize(true, needCache, key);
        long totalSize = Preloader.getInstance().getTotalSize(true, needCache, key);
        if (cacheSize > 0 && cacheSize < totalSize) {
            return 1; //partial cache
        }
        if (cacheSize > 0 && cacheSize == totalSize) {
            return 2; //complete cache
        }

        return 0; // no cache
    }

    public static int getCacheStatus(String key) {
        // Queries with needCache false.
        return getCacheStatus(key, false);
    }

    public static void deleteCache(String key) {
        // Only the download cache is touched; preload-cache entries are removed all at once
        // through clearCache.
        if (ProxyManager.getDownloadCache() != null) {
            ProxyManager.getDownloadCache().delete(key);
        }
    }

    public static void setPreloadEnabled(String key, boolean enabled) {
        // Forwards the flag and key with a fixed true middle argument.
        Preloader.getInstance().setEnabled(enabled, true, key);
    }
}
