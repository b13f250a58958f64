/*
 * Sends a debug request that adds or removes articles by id and shows a toast with the outcome.
 * The JSON body, e.g. {"data":{"items":[{"group_id":1,"category":"c"}]}}, is built on the caller's
 * thread. The request and parsing run on the IO scheduler, and the result is delivered on the main
 * thread.
 */
package com.ss.android.utils

import com.bytedance.common.utility.Logger
import com.google.gson.reflect.TypeToken
import com.ss.android.application.app.api.ApiResponse
import com.ss.android.application.article.feed.ArticleApiClient
import com.ss.android.framework.threadpool.ThreadPools
import com.ss.android.uilib.toast.ToastUtil
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

object FakeDataUtil {

  @JvmStatic
  fun sendFakeData(gidList: LongArray, category: String, add: Boolean) {
    val fakeDataJson = GsonHolder.getGson().toJson(DebugFakeData(FakeDataList(gidList, category)))

    Observable.create(object : Observable.OnSubscribe<Boolean> {

      override fun call(subscriber: Subscriber<in Boolean>) {
        // Subclassing TypeToken keeps the generic ApiResponse<Any> type so Gson can deserialize
        // the reply.
        class FakeDataTypeToken : TypeToken<ApiResponse<Any>>()

        try {

          val string = if (add) {
            ArticleApiClient.getInstance().addToDebug(fakeDataJson)
          } else {
            ArticleApiClient.getInstance().deleteFromDebug(fakeDataJson)
          }
          val resp = GsonHolder.getGson().fromJson<ApiResponse<Any>>(string, FakeDataTypeToken().type)
          /**
           * Success needs a parsed, non-null response that reports isSuccess; anything else shows
           * "Fail".
           */
          subscriber.onNext(resp != null && resp.isSuccess)
          subscriber.onCompleted()
        } catch (e: Exception) {
          subscriber.onError(e)
          subscriber.onCompleted()
        }

      }
    }).subscribeOn(ThreadPools.ioScheduler()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Subscriber<Boolean>() {
          override fun onCompleted() {
          }

          // Errors show no toast and are printed only when debug logging is on.
          override fun onError(e: Throwable) {
            if (Logger.debug()) {
              e.printStackTrace()
            }

          }

          override fun onNext(aBoolean: Boolean?) {
            ToastUtil.show(if (aBoolean == null || !aBoolean) "Fail" else "Success", 0)
          }
        })

  }
}
