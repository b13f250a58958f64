// Stand-in for the outside ad-mediation SDK com.bytedance.ad.symphony: no ad network is reached here; how the SDK fetches its settings through the app.
package com.bytedance.ad.symphony.network;

import org.json.JSONObject;

public interface SettingFetcher {

    JSONObject fetchSetting(String url);

    String getSettingUrl();
}
