// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served on Maven Central): no ad network is reached, every load answers no fill.
package com.google.ads.mediation.admob;

/** The key under which AdMob's own network extras (such as "npa") go into a request. */
public final class AdMobAdapter {
}
