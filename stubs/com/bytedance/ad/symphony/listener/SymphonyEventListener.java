// Stand-in for the outside ad-mediation SDK com.bytedance.ad.symphony: no ad network is reached here; receives the SDK's ad events.
package com.bytedance.ad.symphony.listener;

import java.util.Map;

public interface SymphonyEventListener {

    void onEvent(String eventName, Map<String, Object> eventParam);
}
