// Stand-in for the outside ad-mediation SDK com.bytedance.ad.symphony: no ad network is reached here; the SDK keeps its config, reports the app's ad events through the config's listener and fills no ad.
package com.bytedance.ad.symphony;

import com.bytedance.ad.symphony.manager.InterstitialAdManager;

public class AdSymphony {

    private static volatile AdSymphony sInstance;

    private final SymphonyConfig config;
    private final InterstitialAdManager interstitialAdManager;

    private AdSymphony(SymphonyConfig config) {
        this.config = config;
        this.interstitialAdManager = new InterstitialAdManager(config.getInterstitialConfig());
    }

    /** Starts the SDK once; the interstitial listener hears that it is initialized. */
    public static synchronized void init(SymphonyConfig config) {
        if (sInstance != null) {
            return;
        }
        sInstance = new AdSymphony(config);
        if (config.getInterstitialConfig() != null && config.getInterstitialConfig().getListener() != null) {
            config.getInterstitialConfig().getListener().onInitialized();
        }
    }

    /** The started SDK; throws IllegalStateException before init. */
    public static AdSymphony getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("AdSymphony.init has not run");
        }
        return sInstance;
    }

    public static SymphonyConfig getConfig() {
        return sInstance == null ? null : sInstance.config;
    }

    public InterstitialAdManager getInterstitialAdManager() {
        return interstitialAdManager;
    }
}
