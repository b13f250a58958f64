package cn.bralaro.core.ap;

import android.content.Context;

/**
 * The share screen's entry to the hotspot: one ApController for the whole app.
 */
public class HotspotManager {
    private static HotspotManager instance;
    /**
     * Null until init(); createHotspot and retryCreateHotspot throw NullPointerException before
     * it.
     */
    private ApController controller;

    public static synchronized HotspotManager getInstance() {
        if (instance == null) {
            instance = new HotspotManager();
        }
        return instance;
    }

    /**
     * Only the first call takes effect. Later contexts are ignored.
     */
    public synchronized void init(Context context) {
        if (controller == null) {
            controller = new ApManager(context);
        }
    }

    public void createHotspot(String ssid, String password, long timeout, int retry, HotspotCallback callback) {
        controller.startAp(ssid, password, timeout, retry, callback);
    }

    public void retryCreateHotspot(String ssid, String password, long timeout, int retry, HotspotCallback callback) {
        // A silent start: where the app cannot turn the hotspot on, it reports FAILED instead of
        // MANUAL_OPEN.
        controller.startApSilently(ssid, password, timeout, retry, callback);
    }

    public boolean isHotspotEnabled() {
        return controller != null && controller.isApEnabled();
    }

    public void stop() {
        if (controller != null) {
            controller.stopAp();
        }
    }

    /**
     * Ends a start in progress and turns the hotspot and its file server off.
     */
    public void close() {
        if (controller != null) {
            // cancel() delivers CANCELED and drops the callback, so stopAp() then reports nothing.
            controller.cancel();
            controller.stopAp();
        }
    }
}
