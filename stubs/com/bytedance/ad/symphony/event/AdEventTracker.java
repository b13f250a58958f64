// Stand-in for the outside ad-mediation SDK com.bytedance.ad.symphony: no ad network is reached here; tracks an ad's show and fetch through the app's event listener.
package com.bytedance.ad.symphony.event;

import com.bytedance.ad.symphony.AdSymphony;
import com.bytedance.ad.symphony.SymphonyConfig;
import com.bytedance.ad.symphony.listener.SymphonyEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdEventTracker {

    public static void trackShow(List<String> placementTypes, Map<String, Object> params) {
        track("ad_show", placementTypes, params);
    }

    public static void trackFetch(List<String> placementTypes, Map<String, Object> params) {
        track("ad_fetch", placementTypes, params);
    }

    /** Nothing is sent before AdSymphony.init or without an event listener. */
    private static void track(String eventName, List<String> placementTypes, Map<String, Object> params) {
        SymphonyConfig config = AdSymphony.getConfig();
        SymphonyEventListener listener = config == null ? null : config.getEventListener();
        if (listener == null) {
            return;
        }
        Map<String, Object> eventParams = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
        eventParams.put("placement_type", placementTypes);
        listener.onEvent(eventName, eventParams);
    }
}
