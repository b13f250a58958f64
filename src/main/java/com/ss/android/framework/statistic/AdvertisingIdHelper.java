/*
 * Obtains the Google advertising ID and keeps it both in a static field and in the gaid entry of
 * the applog_stats preferences. getAdvertisingIdBlocking and hasAdvertisingId read the field
 * first, then the preference through loadCachedId. The blocking method falls back to the Play
 * services client and caches what that returns. getAdvertisingIdObservable asks Play services on
 * the default scheduler and writes the result to the preference.
 */
package com.ss.android.framework.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.Singleton;
import com.ss.android.framework.threadpool.ThreadPools;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.subjects.ReplaySubject;

public class AdvertisingIdHelper {
    private static SharedPreferences prefs;
    public static String advertisingId;

    public static final String TAG = "b";

    static {
        // Runs at class load, so BaseApplication.getInstance() must already return the application
        // before any member of this class is touched.
        prefs = BaseApplication.getInstance().getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
    }

    public static String getAdvertisingIdBlocking() {
        String result = null;
        try {
            result = loadCachedId();
            if (TextUtils.isEmpty(result)) {
                // getAdvertisingIdInfo blocks while it talks to Play services, so this method must
                // not run on the main thread.
                AdvertisingIdClient.Info adInfo =
                    AdvertisingIdClient.getAdvertisingIdInfo(BaseApplication.getInstance());
                if (adInfo != null) {
                    cacheAdvertisingId(adInfo.getId());
                    advertisingId = adInfo.getId();
                    return adInfo.getId();
                }
            }
            return result;
        } catch (Exception e) {
            // ignore
        }
        // Reached only after an exception; result then holds what loadCachedId returned before the
        // failure, or null if that call itself threw.
        Logger.d(TAG, "getLatestAdvertisingIdBlocking: " + result);
        return result;
    }

    public static boolean hasAdvertisingId() {
        if (!TextUtils.isEmpty(advertisingId)) {
            return true;
        }
        advertisingId = loadCachedId();
        return !TextUtils.isEmpty(advertisingId);
    }

    private static String loadCachedId() {
        if (!TextUtils.isEmpty(advertisingId)) return advertisingId;
        // With the empty default, a missing preference leaves the field empty rather than null, so
        // the next call reads the preference again.
        advertisingId = prefs.getString("gaid", "");
        return advertisingId;
    }

    public static Observable<String> getAdvertisingIdObservable() {
        return cachedIdObservable.get();
    }

    private static Singleton<Observable<String>> cachedIdObservable = new Singleton<Observable<String>>() {
        @Override
        protected Observable<String> create() {
            // This resolves to the static Observable.create, so the result does not replay: each
            // subscriber runs its own lookup, and the Singleton reuses only the Observable object.
            return ReplaySubject.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(
                            BaseApplication.getInstance());
                        if (adInfo != null) {
                            String id = adInfo.getId();
                            Logger.d(TAG, "getAdvertisingIdOb: " + id);
                            // Only the preference is updated here, not advertisingId; loadCachedId
                            // picks up the new value while the field is still empty.
                            cacheAdvertisingId(id);
                            subscriber.onNext(id);
                            subscriber.onCompleted();
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    }
                    Logger.d(TAG, "getAdvertisingIdOb failed");
                    // Failure is delivered as an empty ID followed by completion, so for these
                    // three exception types subscribers see no error.
                    subscriber.onNext("");
                    subscriber.onCompleted();
                }
            }).subscribeOn(ThreadPools.defaultScheduler());
        }
    };

    private static void cacheAdvertisingId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gaid", id);
        editor.apply();
    }
}
