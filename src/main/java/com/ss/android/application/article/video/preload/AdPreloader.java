/*
 * Preloads an ad's video into the proxy cache on a background thread. preloadAd checks the global
 * and ad-specific switches, starts the proxy through VideoPreloader.startVideoCache, checks the
 * network and hands off to doPreloadAd. That method keys the cache entry by the ad log id and
 * either preloads the local path directly or fetches a URL first.
 */
package com.ss.android.application.article.video.preload;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.ad.model.AdConfigPrefModel;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.video.VideoUrlFetcher;
import com.ss.android.framework.IntentHelper;
import com.ss.android.network.task.BackgroundTask;
import com.ss.android.network.utils.NetworkUtils;
import com.ralvotix.proxyserver.Preloader;

import rx.Subscriber;

public class AdPreloader {
    private static final String TAG = "a";

    public  static void preloadAd(final Context context, final AdItem ad) {
        if (!AppData.getInstance().isVideoCacheSwitchOn()) {
            return;
        }
        AdConfigPrefModel adConfig = AdConfigPrefModel.getInstance();
        if (!adConfig.enablePreloadVideoAd.getValue()) {
            return;
        }

        VideoPreloader.startVideoCache();

        // Preloads only on Wi-Fi, or on 4G when the 4G cache switch is on; on other networks
        // nothing is queued, although the cache proxy has already been started.
        if (NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.WIFI
                || (NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.MOBILE_4G
                        && AppData.getInstance().isVideo4gCacheSwitchOn())) {
            new BackgroundTask(new Runnable() {
                @Override
                public void run() {
                    doPreloadAd(context, ad);
                }
            }, "video-preload", false).start();
        }
    }

    private static void doPreloadAd(final Context context, final AdItem ad) {
        if (ad == null) {
            return;
        }

        if (ad.getVideoInfo() == null) {
            return;
        }

        // The ad log id serves as the cache key, so an ad without one is skipped.
        String videoKey = ad.getAdLogId();
        if (TextUtils.isEmpty(videoKey)) {
            return;
        }

        String videoUrl = null;
        int cacheSize;
        // The network is read again on the background thread, so the size limit follows the
        // network at that moment: the 4G limit only on 4G with the switch on, and the general
        // limit otherwise.
        if (NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.MOBILE_4G
                && AppData.getInstance().isVideo4gCacheSwitchOn()) {
            cacheSize = AppData.getInstance().getVideoCacheMaxSize4g();
        } else {
            cacheSize = AppData.getInstance().getVideoCacheMaxSize();
        }

        videoUrl  = ad.getVideoInfo().localPath;
        if (IntentHelper.isNotEmpty(videoUrl)) {
            Logger.debug(TAG, "try preload video ad: " + ad.getAdId());
            Preloader.getInstance().preload(cacheSize, videoKey, videoUrl);
        } else { //input has no videoUrl, fetch it
            // Each URL the fetch emits is preloaded under the same key and size limit; errors are
            // only logged.
            VideoUrlFetcher.fetchVideoUrl(ad.getVideoInfo()).subscribe(new Subscriber<Object>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Logger.error(TAG, "Preload Video Error: " + (e == null ? "null" : e.getMessage()));
                }

                @Override
                public void onNext(Object o) {
                    // The emitted value is cast to String; a non-empty one is preloaded and an
                    // empty one is dropped.
                    preloadFromUrl((String) o);
                }

                private void preloadFromUrl(String url) {
                    if (IntentHelper.isNotEmpty(url)) {
                        Logger.debug(TAG, "try preload video ad: " + ad.getAdId());
                        Preloader.getInstance().preload(cacheSize, videoKey, url);
                    }

                }
            });

        }

    }

}
