/*
 * Resolves a playable URL for an ad video by requesting its play-info endpoint, signed with the
 * video's signature. The request runs lazily on each subscription, on the shared IO pool, and
 * delivers to the Android main thread. A non-empty result is also written into the VideoInfo's
 * localPath as a side effect. The JSON path data → video_list → video_1 → main_url is read by
 * parseMainUrl.
 */
package com.ss.android.application.article.video;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.ad.core.Ad;
import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.threadpool.ThreadPools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class VideoUrlFetcher {

    @NonNull
    public static Observable<String> fetchVideoUrl(final Ad.VideoInfo info) {
        // A null or invalid info completes immediately without emitting, so subscribers see
        // neither a value nor an error.
        if (info == null || !info.isValid()) {
            return Observable.empty();
        }
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    // The video id is appended directly to the base play-info URL.
                    String url = BuzzApiUrls.videoPlayInfoUrl + info.mId;
                    Map<String, String> extraParams = new HashMap<String, String>();
                    // The signature travels in the extra-parameters map under the Authorization
                    // key.
                    extraParams.put("Authorization", info.mSignature);
                    String resp = NetApiClient.getInstance().getWithoutParams(url, extraParams);
                    String result = parseMainUrl(resp);
                    // localPath is left untouched when the parsed URL is empty or null, yet that
                    // empty or null value is still emitted through onNext.
                    if (!TextUtils.isEmpty(result)) {
                        info.localPath = result;
                    }
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (Throwable t) {
                    // Any failure, including network or parsing exceptions, is delivered as
                    // onError rather than thrown to the caller.
                    subscriber.onError(t);
                }
            }
        }).subscribeOn(ThreadPools.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static String parseMainUrl(String result) {
        try {
            // Returns null when the response is not valid JSON, or when data or video_list is
            // absent.
            JSONObject content = new JSONObject(result);
            JSONObject data = content.optJSONObject("data");
            if (data == null) {
                return null;
            }
            JSONObject video_list = data.optJSONObject("video_list");
            if (video_list == null) {
                return null;
            }
            JSONObject video_1 = video_list.optJSONObject("video_1");
            return video_1.optString("main_url");
        } catch (JSONException e) {

        }
        return null;
    }
}
