// Stand-in for the outside ad-mediation SDK com.bytedance.ad.symphony: no ad network is reached here; what the SDK tells about a loaded ad.
package com.bytedance.ad.symphony.model;

public class AdInfo {
}
