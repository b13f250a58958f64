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

    private long uploadIntervalMillis;
    private long lastUploadTime;

    /** Takes the upload interval (seconds, "locale_upload_interval") of the server settings. */
    public void setConfig(android.os.Bundle config) {
        if (config != null) {
            // Converts seconds to ms, so 300 becomes 300000. A missing key gives 0, which lets
            // every upload() request. A null bundle keeps the previous interval.
            uploadIntervalMillis = config.getInt("locale_upload_interval", 0) * 1000L;
        }
    }

    /** Asks LocationHelper for a fresh location once the upload interval has passed. */
    public void upload() {
        long now = System.currentTimeMillis();
        // lastUploadTime starts at 0, so the first call always requests.
        if (now - lastUploadTime >= uploadIntervalMillis) {
            // The time is stamped before the request, so the next request still waits a full
            // interval.
            lastUploadTime = now;
            LocationHelper.getInstance().requestLocation();
        }
    }

    public void stop() {
        LocationHelper.stopUpdates();
    }
}
