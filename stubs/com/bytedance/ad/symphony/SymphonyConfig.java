// Stand-in for the outside ad-mediation SDK com.bytedance.ad.symphony: no ad network is reached here; its settings.
package com.bytedance.ad.symphony;

import android.content.Context;

import com.bytedance.ad.symphony.listener.SymphonyEventListener;
import com.bytedance.ad.symphony.manager.config.InterstitialConfig;
import com.bytedance.ad.symphony.network.SettingFetcher;

import java.util.concurrent.Executor;

public class SymphonyConfig {

    private final Context context;
    private final SettingFetcher settingFetcher;
    private Executor executor;
    private SymphonyEventListener eventListener;
    private InterstitialConfig interstitialConfig;
    private boolean debug;

    public SymphonyConfig(Context context, SettingFetcher settingFetcher) {
        this.context = context;
        this.settingFetcher = settingFetcher;
    }

    public SymphonyConfig setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    public SymphonyConfig setEventListener(SymphonyEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    public SymphonyConfig setInterstitialConfig(InterstitialConfig interstitialConfig) {
        this.interstitialConfig = interstitialConfig;
        return this;
    }

    public SymphonyConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public SymphonyEventListener getEventListener() {
        return eventListener;
    }

    public InterstitialConfig getInterstitialConfig() {
        return interstitialConfig;
    }
}
