// Stand-in for the outside ad-mediation SDK com.bytedance.ad.symphony: no ad network is reached here; the interstitial settings.
package com.bytedance.ad.symphony.manager.config;

import android.content.Context;

import com.bytedance.ad.symphony.listener.SymphonyListener;

import org.json.JSONObject;

public class InterstitialConfig {

    private final Context context;
    private SymphonyListener listener;
    private JSONObject settings;
    private boolean adPriorityEnable;

    public InterstitialConfig(Context context) {
        this.context = context;
    }

    public InterstitialConfig setListener(SymphonyListener listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialConfig setSettings(JSONObject settings) {
        this.settings = settings;
        return this;
    }

    /** The debug switch that puts interstitial ads ahead in priority. */
    public InterstitialConfig setSettings(boolean adPriorityEnable) {
        this.adPriorityEnable = adPriorityEnable;
        return this;
    }

    public SymphonyListener getListener() {
        return listener;
    }
}
