/*
 * Caches the device position in static fields. A refresh reads the last known fix from the GPS
 * provider and falls back to the network provider. The getters refresh only when located is false
 * and otherwise return the cached values, which start at fixed defaults. Any failure during a
 * refresh is printed and leaves the earlier values in place.
 */
package com.ss.android.lockscreen.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

public class LocationHelper {

    static double latitude = 40;
    static double longitude = 105;
    static boolean located = true;

    public static void refreshLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Below API 23, permissions are granted at install time, so the runtime check is
            // skipped.
            if (Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // When there is no GPS fix, control falls through to the network provider branch
                // instead of returning.
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    located = true;
                    return;
                }
            }
            if (Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                located = true;
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static double getLatitude(Context context) {
        if (located == false) {
            refreshLocation(context);
        }
        return latitude;
    }

    public static double getLongitude(Context context) {
        if (located == false) {
            refreshLocation(context);
        }
        return longitude;
    }


}
