// Stand-in for the outside ad-mediation SDK com.bytedance.ad.symphony: no ad network is reached here; hears the SDK's state.
package com.bytedance.ad.symphony.listener;

public interface SymphonyListener {

    void onInitialized();

    void onConfigUpdated();
}
