/*
 * Parses two JSON arrays from a real-time splash response: one into an ordered map from splash id
 * to log extra, the other into a list of callback ids. A tolerance level is stored beside them and
 * set from outside. On each non-null input a parse method replaces its own field; null input
 * leaves the field as it was, and an exception sets it to null. Both getters return null until
 * parsing runs, and they return the stored collections themselves.
 */
package com.ss.android.ad.splash.core.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashRealTimeAdInfo {
    private static final String KEY_RT_SPLASH_ID = "splash_id";
    private static final String KEY_RT_SPLASH_LOG_EXTRA = "log_extra";

    private LinkedHashMap<Long, String> mShowAdIdMap = null;
    private List<Long> mRTCallbackIdList = null;
    /**
     * Defaults to 0 and is not read anywhere in this class.
     */
    private int mToleranceLevel = 0;

    public List<Long> getRTCallbackIdList() {
        return mRTCallbackIdList;
    }

    public LinkedHashMap<Long, String> getShowAdIdMap() {
        return mShowAdIdMap;
    }

    public void parseSplash(JSONArray splashArray) {
        if (splashArray == null) {
            return;
        }
        try {
            // Keeps array order; a repeated id stays in its first position but takes the later log
            // extra.
            mShowAdIdMap = new LinkedHashMap<Long, String>();
            if (splashArray.length() > 0) {
                for (int i = 0; i < splashArray.length() ; i++) {
                    JSONObject splashObject = splashArray.optJSONObject(i);
                    Long splashId = 0L;
                    String logExtra = "";
                    if (splashObject != null) {
                        splashId = splashObject.optLong(KEY_RT_SPLASH_ID, 0);
                        logExtra = splashObject.optString(KEY_RT_SPLASH_LOG_EXTRA, "");


                        // Missing or non-positive ids give no entry; for example {"splash_id":0}
                        // adds nothing.
                        if (splashId > 0) {
                            mShowAdIdMap.put(splashId, logExtra);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get null here, not a partly filled map.
            mShowAdIdMap = null;
        }
    }

    public void parseCallBack(JSONArray callbackArray) {
        if (callbackArray == null) {
            return;
        }
        try {
            mRTCallbackIdList = new ArrayList<Long>();
            if (callbackArray.length() > 0) {
                for (int i = 0; i < callbackArray.length(); i ++) {
                    // Unlike parseSplash, every element is added; a value that cannot become a
                    // number is stored as 0, so ["12","x"] gives [12, 0].
                    long splashId = callbackArray.optLong(i);
                    mRTCallbackIdList.add(splashId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mRTCallbackIdList = null;
        }
    }

    public int getToleranceLevel() {
        return mToleranceLevel;
    }

    public void setToleranceLevel(int toleranceLevel) {
        mToleranceLevel = toleranceLevel;
    }
}
