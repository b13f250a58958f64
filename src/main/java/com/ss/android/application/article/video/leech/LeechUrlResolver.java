/*
 * Resolves the playable URL of an article's video on a background scheduler and delivers it on the
 * Android main thread as a single-item Observable. The branch is picked from the video's type
 * flags: some types use the source URL directly, some extract it from the source URL or referrer
 * with the video's rule, and encrypted types prefer the CDN URL.
 */
package com.ss.android.application.article.video.leech;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.application.article.video.VideoUrlExtractor;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.utils.kit.string.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class LeechUrlResolver {
    private static final String TAG = "a";

    public static Observable<String> leechUrl(final Article article) {
        // A null article yields null rather than an empty Observable, so callers must check before
        // subscribing.
        if (article == null) return null;

        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    String url = null;
                    // Flags are tested in this order and the first match wins; if none matches,
                    // null is emitted as the URL.
                    if (article.mVideo.isGif()) url = article.mSrcUrl;
                    else if (article.mVideo.isNative()) url = article.mSrcUrl;
                    else if (article.mVideo.isYoutubeLeech())
                        url = VideoUrlExtractor.extractUrl(article.mSrcUrl, article.mVideo.extra.rule);
                    else if (article.mVideo.isFacebook())
                        url = VideoUrlExtractor.extractEscapedUrl(article.mSrcUrl, article.mVideo.extra.rule);
                    else if (article.mVideo.isNativeEncrypt() || article.mVideo.isGifEncrypt()) {
                        // An empty CDN URL falls back to NetApiClient by video id; this runs off
                        // the main thread because of the subscribeOn below.
                        url = !StringUtils.isEmpty(article.mVideo.cdnUrl) ? article.mVideo.cdnUrl :
                                NetApiClient.getInstance().getPlain(article.mVideo.id);
                    }
                    else if (article.mVideo.isLeech()) url = VideoUrlExtractor.extractWithRules(article.mVideo.refer);
                    Logger.debug(TAG, "Url Leech for " + article.mVideo.type + " " + article.mTitle);
                    subscriber.onNext(url);
                    subscriber.onCompleted();
                } catch (Throwable t) {
                    // Any failure, including a null mVideo, reaches the subscriber as an error
                    // instead of being thrown to the caller.
                    subscriber.onError(t);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(ThreadPools.backgroundScheduler()).observeOn(AndroidSchedulers.mainThread());
    }
}
