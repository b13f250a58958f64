// Stand-in for the outside ad-mediation SDK com.bytedance.ad.symphony: no ad network is reached here; one ad as the app holds it.
package com.bytedance.ad.symphony.ad;

import com.bytedance.ad.symphony.listener.ad.AdEventListener;
import com.bytedance.ad.symphony.model.AdInfo;

import java.util.Map;

public interface ProxyAd {

    void setAdEventListener(AdEventListener adEventListener);

    void setEventParams(Map<String, Object> params);

    AdInfo getAdInfo();

    boolean isLoaded();

    void destroy();
}
