// Stand-in for the outside ad-mediation SDK com.bytedance.ad.symphony: no ad network is reached here; an ad's fill strategy as the server sends it.
package com.bytedance.ad.symphony.strategy;

import org.json.JSONException;
import org.json.JSONObject;

public class FillStrategy {

    private final JSONObject json;

    private FillStrategy(JSONObject json) {
        this.json = json;
    }

    /** Parses the strategy JSON; malformed JSON throws JSONException. */
    public static FillStrategy fromJson(String json) throws JSONException {
        return new FillStrategy(new JSONObject(json));
    }
}
