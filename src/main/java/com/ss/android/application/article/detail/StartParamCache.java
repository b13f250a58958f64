/*
 * Static one-shot store of start times keyed by group id: put records a StartParam, and take
 * returns it and removes it.
 */
package com.ss.android.application.article.detail;

import com.bytedance.common.utility.Logger;

import java.util.HashMap;
import java.util.Map;

public class StartParamCache {
    private StartParamCache() {
    }

    public static void put(StartParam param) {
        Logger.debug(TAG, "EventStartParam:" + param);
        // A later put for the same group replaces the earlier entry.
        paramMap.put(param.groupId, param);
    }

    public static StartParam take(long groupId) {
        // Returns null when nothing was stored, and a second take for the same id also gets null.
        StartParam param = paramMap.get(groupId);
        paramMap.remove(groupId);
        return param;
    }

    public static class StartParam {

        public long groupId;
        public long startTime;

        public StartParam(long groupId) {
            this.groupId = groupId;
            // The start time is the wall clock in milliseconds when the object is built, not when
            // it is put.
            startTime = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return "groupId-->" + groupId + ", startTime-->" + startTime;
        }
    }

    private static Map<Long, StartParam> paramMap = new HashMap<>();
    private static final String TAG = "f";
}
