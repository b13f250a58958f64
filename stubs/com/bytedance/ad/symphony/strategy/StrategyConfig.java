// Stand-in for the outside ad-mediation SDK com.bytedance.ad.symphony: no ad network is reached here; the switch of the interstitial strategy.
package com.bytedance.ad.symphony.strategy;

public class StrategyConfig {

    private volatile boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
