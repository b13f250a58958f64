package com.ss.android.framework.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Play services reads the app's com.google.android.gms.version meta-data once per process and keeps what it got,
 * even nothing. Under Robolectric each test is a new application in the same JVM, and the start's background work
 * (the Facebook SDK's attribution lookup, LocationHelper on the worker thread) may ask between two tests, while the
 * package manager is reset: every later check of that JVM then failed ("A required meta-data tag ... does not
 * exist") and took the app's worker thread down. Registered for all tests (robolectric.properties), this reads the
 * meta-data at each call.
 */
@Implements(className = "com.google.android.gms.common.internal.zzp", isInAndroidSdk = false)
public class ShadowPlayServicesMetadata {

    @Implementation
    protected static int zzd(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Yields 0 when the app has no meta-data bundle, and getInt also yields 0 when the key
            // is absent.
            return meta == null ? 0 : meta.getInt("com.google.android.gms.version");
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package also yields 0 instead of an exception.
            return 0;
        }
    }
}
