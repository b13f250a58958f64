/*
 * Reports whether Google Play services count as usable, accepting SUCCESS or one further status.
 */
package com.ss.android.application.social.account.client.google.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GooglePlayServicesChecker {

  public static boolean isPlayServicesAvailable(Context context) {
    // The check runs a second time only when the first result is not SUCCESS, because ||
    // short-circuits.
    return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
        ConnectionResult.SUCCESS ||
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 2; // service version update required
  }
}
