// Stand-in for the outside ad-mediation SDK com.bytedance.ad.symphony: no ad network is reached here; interstitial loading, which never fills.
package com.bytedance.ad.symphony.manager;

import com.bytedance.ad.symphony.ad.interstitial.InterstitialProxyAd;
import com.bytedance.ad.symphony.manager.config.InterstitialConfig;
import com.bytedance.ad.symphony.strategy.FillStrategy;
import com.bytedance.ad.symphony.strategy.StrategyConfig;

import java.util.List;
import java.util.Map;

public class InterstitialAdManager {

    private final InterstitialConfig config;
    private final StrategyConfig strategyConfig = new StrategyConfig();

    public InterstitialAdManager(InterstitialConfig config) {
        this.config = config;
    }

    /** Preloads the placements; with no ad network nothing is loaded. */
    public void loadAds(List<String> placementTypes) {
    }

    /** A loaded ad for the placements, or null: with no ad network there is none. */
    public InterstitialProxyAd getAd(FillStrategy fillStrategy, List<String> placementTypes, Map<String, Object> eventParams) {
        return null;
    }

    public StrategyConfig getStrategyConfig() {
        return strategyConfig;
    }
}
