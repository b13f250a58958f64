// Stand-in for the outside ad-mediation SDK com.bytedance.ad.symphony: no ad network is reached here; hears one ad's events; every event is optional.
package com.bytedance.ad.symphony.listener.ad;

public interface AdEventListener {
}
