package cn.bralaro.core.ap;

/**
 * Outcome of a hotspot start; on success it carries the address that the QR code shows.
 */
public class HotspotResult {
    public static final int SUCCESS = 0;
    /** The app could not turn the hotspot on itself: the user has to, in the system settings. */
    public static final int MANUAL_OPEN = 1;
    /** The hotspot came on after the user was sent to the settings: bring the share screen back. */
    public static final int LAUNCH_ACTIVITY = 2;
    /** The start timed out. */
    public static final int RETRY = 3;
    /**
     * Turning on failed, or no address came after all retries.
     */
    public static final int FAILED = 4;
    /**
     * Given by stopAp or cancel while a start was in progress.
     */
    public static final int CANCELED = 5;

    private final int code;
    /**
     * Null for every code but SUCCESS and LAUNCH_ACTIVITY.
     */
    private final String qrContent;

    public HotspotResult(int code, String qrContent) {
        this.code = code;
        this.qrContent = qrContent;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public boolean isManualOpenRequired() {
        return code == MANUAL_OPEN;
    }

    public boolean shouldLaunchActivity() {
        return code == LAUNCH_ACTIVITY;
    }

    public boolean shouldRetry() {
        return code == RETRY;
    }

    public boolean isFailed() {
        return code == FAILED;
    }

    public boolean isCanceled() {
        return code == CANCELED;
    }

    public String getQrContent() {
        return qrContent;
    }

    @Override
    public String toString() {
        return "HotspotResult{code=" + code + ", qrContent='" + qrContent + "'}";
    }
}
