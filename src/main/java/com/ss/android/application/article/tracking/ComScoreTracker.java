/*
 * Sends a one-off GET to an article's ComScore tracking URL on a background scheduler and ignores
 * the response body. The request runs only when the URL is not empty, a context is given and the
 * network is available. The return value says whether the request was started, not whether it
 * succeeded. Failures are logged and sent to Crashlytics.
 */
package com.ss.android.application.article.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.crashlytics.android.Crashlytics;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkUtils;

import rx.Observable;
import rx.Subscriber;

public class ComScoreTracker {

  public static boolean trackComScore(Article article, Context context) {
    Logger.debug("comscore_tag", "try track comscore");

    if (article != null && !TextUtils.isEmpty(article.comScoreTrackUrl) && context != null && NetworkUtils
        .isNetworkAvailable(context.getApplicationContext())) {
      // Copied into a final local so that the anonymous OnSubscribe can read it when the
      // subscription runs.
      final String trackUrl = article.comScoreTrackUrl;
      Observable.create(new Observable.OnSubscribe() {

        @Override
        public void call(Object o) {
          // The raw argument is cast to a String subscriber; subscribeTo emits the response and
          // completes, or passes the exception to onError.
          subscribeTo((Subscriber<? super String>) o);
        }


        public void subscribeTo(Subscriber<? super String> subscriber) {
          try {
            subscriber.onNext(NetApiClient.getInstance().getPlain(trackUrl));
            subscriber.onCompleted();
          } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
          }
        }
      }).subscribeOn(ThreadPools.backgroundScheduler()).subscribe(new Subscriber<String>() {
        public void onResult(String s) {
        }

        @Override
        public void onError(Throwable e) {
          Logger.error("comscore_tag", "", e);
          // The Crashlytics call is wrapped so that a failure there is only logged and does not
          // escape onError.
          try {
            Crashlytics.logException(e);
          } catch (Exception e2) {
            Logger.error("comscore_tag", "", e2);
          }
        }

        @Override
        public void onNext(String s) {
          onResult(s);
        }

        @Override
        public void onCompleted() {

        }
      });

      // Returns true as soon as the request is scheduled; the result reaches the subscriber later.
      return true;
    } else {
      return false;

    }

  }

}
