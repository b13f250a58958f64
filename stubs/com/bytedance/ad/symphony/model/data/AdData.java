// Stand-in for the outside ad-mediation SDK com.bytedance.ad.symphony: no ad network is reached here; the app's data handed to an ad before it is shown.
package com.bytedance.ad.symphony.model.data;

public class AdData {
}
