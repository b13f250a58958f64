package cn.bralaro.core.server;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device identity for the shared-file list.
 */
public class DeviceUtils {

    /**
     * The phone's IMEI, or null where the system withholds it (no permission, no telephony).
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null service gives null.
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }
}
