package cn.bralaro.core.ap;

/**
 * Hotspot state: INIT before any report, the others as the system's hotspot state broadcast
 * (_R: received) reports it.
 */
public enum ApStatus {
    INIT, ENABLING_R, ON_R, DISABLING_R, OFF_R, FAILED_R;

    /**
     * Maps the broadcast's wifi_state extra (10 disabling, 11 disabled, 12 enabling, 13 enabled,
     * 14 failed).
     */
    static ApStatus fromWifiApState(int state) {
        switch (state) {
            case 10: return DISABLING_R;
            case 11: return OFF_R;
            case 12: return ENABLING_R;
            case 13: return ON_R;
            case 14: return FAILED_R;
            // Unknown codes and a missing extra give INIT.
            default: return INIT;
        }
    }
}
