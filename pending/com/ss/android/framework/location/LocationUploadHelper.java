package com.ss.android.framework.location;

/**
 * Ends the location work of the main page when the page goes: the updates LocationHelper asked
 * the location service for.
 */
public class LocationUploadHelper {
    private static final LocationUploadHelper INSTANCE = new LocationUploadHelper();

    public static LocationUploadHelper getInstance() {
        return INSTANCE;
    }

    private LocationUploadHelper() {
    }

    public void stop() {
        LocationHelper.stopUpdates();
    }
}
