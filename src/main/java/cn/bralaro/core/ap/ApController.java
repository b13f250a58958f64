package cn.bralaro.core.ap;

/**
 * Starts and stops the hotspot and reports its state; a start reports its result through
 * HotspotCallback.
 */
public interface ApController {

    void startAp(String apBssid, String expectedPassword, long timeout, int retry, HotspotCallback callback);

    boolean isApEnabled();

    void stopAp();


    /**
     * Start ap silently
     * @param timeout time to wait for Ap timeout
     * @param retry retry count
     * @param callback {@link HotspotCallback}
     */
    void startApSilently(String apName, String expectedPassword, long timeout, int retry, HotspotCallback callback);

    /**
     * Aborts a start that is still in progress.
     */
    void cancel();
}
