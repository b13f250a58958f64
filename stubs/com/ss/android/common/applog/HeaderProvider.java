// Stand-in for the log SDK's header source (not served): the app's common log parameters as one JSON header.
package com.ss.android.common.applog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HeaderProvider {

    private HeaderProvider() {
    }

    /** The common parameters (app id, channel, device id, language …); null until the app id is set. */
    public static JSONObject getHeader() {
        Map<String, String> params = new LinkedHashMap<>();
        AppLog.putCommonParams(params);
        if (!params.containsKey("aid")) {
            return null;
        }
        JSONObject header = new JSONObject();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                header.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            return null;
        }
        return header;
    }
}
