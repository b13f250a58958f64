/*
 * Fetches real-time splash ad data through the host's work operation and hands the parsed result
 * to the tolerance manager. requestRealTimeAd first checks that the feature is supported, that a
 * work operation exists, that the network is up and that no request is in progress. Only then does
 * it build the URL and send the request. The callback parses a NetworkResponse into a
 * SplashRealTimeAdInfo from its splash, withdraw and command fields. A NetworkResponse delivered
 * with what 0 reports 1 or 0, onFail always reports 0, and any other onSuccess result reports
 * nothing.
 */
package com.ss.android.ad.splash;

import com.ss.android.ad.splash.core.GlobalInfo;
import com.ss.android.ad.splash.core.SplashAdCallBack;
import com.ss.android.ad.splash.core.SplashAdToleranceManager;
import com.ss.android.ad.splash.core.model.SplashRealTimeAdInfo;
import com.ss.android.ad.splash.stat.SplashAdStatManager;
import com.ss.android.ad.splash.utils.NetworkUtils;
import com.ss.android.ad.splash.utils.UrlUtils;

import org.json.JSONObject;

public class SplashRealTimeRequester {

    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built object.
     */
    private static volatile SplashRealTimeRequester sInstance;
    private volatile boolean isRequesting = false;

    private SplashRealTimeRequester() {
        isRequesting = false;
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static SplashRealTimeRequester getInstance() {
        if (sInstance == null) {
            synchronized (SplashRealTimeRequester.class) {
                if (sInstance == null) {
                    sInstance = new SplashRealTimeRequester();
                }
            }
        }
        return sInstance;
    }

    public void requestRealTimeAd() {
        // Returns silently when unsupported or no work operation is set; no status is reported in
        // these cases.
        if (!GlobalInfo.isSupportRealTimeRequestAd() || GlobalInfo.getSplashWorkOperation() == null) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(GlobalInfo.getContext())) {
            return;
        }

        // Skips this call while the in-progress flag is set.
        if (isRequesting) {
            return;
        }
        isRequesting = true;

        String url = UrlUtils.getRealTimeRequestUrl();
        GlobalInfo.getSplashWorkOperation().requestSplashAd(url, new SplashAdCallBack() {
            @Override
            public void onSuccess(int what, Object result) {
                // Any onSuccess result that is not a NetworkResponse with what 0 is ignored
                // without a status report.
                if (what == 0 && result != null && result instanceof NetworkResponse) {
                    NetworkResponse response = (NetworkResponse) result;
                    boolean isSucc = false;
                    try {
                        if (response != null && response.getSuccess() && response.getJson() != null) {
                            JSONObject jsonObject = response.getJson();
                            JSONObject data = jsonObject == null ? null : jsonObject.optJSONObject("data");
                            // code falls back to -1 when the key is missing or not numeric, so
                            // {"data":{...}} without a code is treated as failure and reports 0.
                            int code = jsonObject != null && jsonObject.has("code") ? jsonObject.optInt("code", -1) : -1;
                            if (code == 0 && data != null) {
                                SplashRealTimeAdInfo realTimeAdInfo = new SplashRealTimeAdInfo();
                                realTimeAdInfo.parseSplash(data.optJSONArray("splash"));
                                realTimeAdInfo.parseCallBack(data.optJSONArray("withdraw"));

                                // A missing command gives tolerance level 0.
                                realTimeAdInfo.setToleranceLevel(data.optInt("command", 0));

                                // The manager receives the info only after all three fields are
                                // parsed.
                                SplashAdToleranceManager.getInstance().setRealTimeData(realTimeAdInfo);
                                isSucc = true;
                            }
                        }
                    } catch (Exception e) {
                        // An exception leaves isSucc false, so the report below still goes out,
                        // with 0.
                        e.printStackTrace();
                    }
                    SplashAdStatManager.getInstance().reportStatus("service_real_time_request_result", isSucc ? 1 : 0, null);
                }
            }

            @Override
            public void onFail(int what, Object result) {
                SplashAdStatManager.getInstance().reportStatus("service_real_time_request_result", 0, null);
            }
        });
        // Cleared as soon as requestSplashAd returns, whether or not the callback has run yet.
        isRequesting = false;
    }
}
