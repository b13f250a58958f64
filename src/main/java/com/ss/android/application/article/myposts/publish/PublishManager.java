/*
 * Sends a signed post request off the main thread and turns the JSON reply into a MyPostEntry
 * posted on the default EventBus. requestPublish builds the parameters from the PublishSigner,
 * serializes them with Gson and passes them to ArticleApiClient's deleteArticle call on the
 * background scheduler. The reply is mapped to an entry and delivered on the Android main thread.
 * PublishResponse.parse reads code, item_id and tips from the reply's data object.
 */
package com.ss.android.application.article.myposts.publish;

import android.text.TextUtils;

import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.article.myposts.model.MyPostEntry;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.utils.GsonHolder;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class PublishManager {
    private static PublishManager instance;

    private PublishManager() {
    }

    /**
     * Creates the single shared instance lazily on the first call.
     */
    public static PublishManager getInstance() {
        if (instance == null) {
            instance = new PublishManager();
        }

        return instance;
    }

    public void requestPublish(final PublishSigner signer) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Stays null if building the parameters, serializing or the request throws. The
                // null still goes to onNext, so the subscriber receives exactly one entry per
                // request.
                String response = null;
                try {
                    Map<String, String> params = signer.buildParams();
                    String paramsStr = GsonHolder.getGson().toJson(params);
                    response = ArticleApiClient.getInstance().deleteArticle(paramsStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                subscriber.onNext(response);
                subscriber.onCompleted();
            }
        })
                .map(new Func1<String, MyPostEntry>() {
                    @Override
                    public MyPostEntry call(String responseStr) {
                        MyPostEntry entry = new MyPostEntry();
                        // A null or empty reply, or one that parse rejects, leaves the entry with
                        // isLocal false and a null itemId and tips.
                        if (!TextUtils.isEmpty(responseStr)) {
                            PublishResponse response = PublishResponse.parse(responseStr);
                            if (response != null) {
                                // Code 0 marks success and records the returned item id. Any other
                                // code, including the -1 default for a missing code, records the
                                // server tips instead.
                                if (response.code == 0) {
                                    entry.isLocal = true;
                                    entry.itemId = response.itemId;
                                } else {
                                    entry.isLocal = false;
                                    entry.tips = response.tips;
                                }
                            }
                        }

                        return entry;
                    }
                })
                .subscribeOn(ThreadPools.getBackgroundScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MyPostEntry>() {
                    @Override
                    public void call(MyPostEntry entry) {
                        post(entry);
                    }

                    private void post(MyPostEntry entry) {
                        EventBus.getDefault().post(entry);
                    }
                });
    }

    public static class PublishResponse {
        public int code;
        public String itemId;
        public String tips;

        public PublishResponse(int code, String itemId, String tips) {
            this.code = code;
            this.itemId = itemId;
            this.tips = tips;
        }

        /**
         * Returns null when the text is not JSON or has no data object, since getJSONObject throws
         * then. A missing item_id or tips becomes an empty string through optString.
         */
        public static PublishResponse parse(String responseStr) {
            try {
                JSONObject responseJo = new JSONObject(responseStr);
                responseJo = responseJo.getJSONObject("data");
                return new PublishResponse(responseJo.optInt("code", -1), responseJo.optString("item_id"), responseJo.optString("tips"));
            } catch (Exception e) {

            }

            return null;
        }
    }
}
