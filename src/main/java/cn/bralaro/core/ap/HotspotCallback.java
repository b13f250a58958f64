package cn.bralaro.core.ap;

/**
 * Receives the outcome of a hotspot start, on the thread that reached it.
 */
public interface HotspotCallback {

    /**
     * This may run on the main thread, the executor thread or the timer thread; the callee must
     * hop to the UI itself.
     */
    void onResult(HotspotResult result);
}
