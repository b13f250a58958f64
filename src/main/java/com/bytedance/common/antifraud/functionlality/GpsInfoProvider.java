/*
 * Lazily creates one shared instance that holds the application context, and reads the device's
 * last known location as one comma-separated string. getGpsInfo checks for fine or coarse location
 * permission, walks the enabled providers in the order LocationManager returns them, and formats
 * the first cached fix it finds. A missing context, permission, manager or fix, or any caught
 * exception, gives an empty string.
 */
package com.bytedance.common.antifraud.functionlality;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.bytedance.common.antifraud.permission.PermissionChecker;
import com.bytedance.common.utility.Logger;
import com.ss.android.framework.app.AppContextHolder;

import java.util.List;
import java.util.Locale;

public class GpsInfoProvider {
    private static GpsInfoProvider instance;
    private Context context = null;

    private GpsInfoProvider() {
        this.context = AppContextHolder.getContext();
    }

    public static GpsInfoProvider getInstance() {
        if (instance == null) {
            synchronized (GpsInfoProvider.class) {
                // The second null check stops a thread that waited on the lock from building
                // another instance.
                if (instance == null) {
                    instance = new GpsInfoProvider();
                }
            }
        }
        return instance;
    }

    public String getGpsInfo() {
        try {
            if (context != null) {
                // 判断下看有没有GPS权限
                if (!PermissionChecker
                        .hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
                    // Coarse permission alone is enough to go on.
                    if (!PermissionChecker
                            .hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                        return "";
                    }
                }

                LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locManager != null) {
                    // Passing true keeps only enabled providers.
                    List<String> providers = locManager.getProviders(true);
                    for (String provider : providers) {

                        Location location = locManager.getLastKnownLocation(provider);
                        if (location != null) {
                            // Locale.CHINA keeps a dot as the decimal mark, so commas only split
                            // fields; accuracy 20.0 and speed 0.0 print under %g as "20.0000" and
                            // "0.00000".
                            return String.format(Locale.CHINA, "%.5f,%.5f,%g,%g,%d",

                                    location.getLatitude(),
                                    location.getLongitude(),
                                    location.getAccuracy(),
                                    location.getSpeed(),
                                    location.getTime()

                            );
                        }
                    }
                }
            }
        } catch (SecurityException se) {
            Logger.e("Gps", "getGpsInfo securityException: " + se);
        } catch (Exception e) {
            Logger.e("Gps", "getGpsInfo failed: " + e);
        }
        // Reached when no provider has a cached fix, or after a logged exception.
        return "";
    }
}
