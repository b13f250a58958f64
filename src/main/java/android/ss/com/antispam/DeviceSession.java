/*
 * Gives AntiSpamManager its device id and timestamp, a sync call, and request sending.
 */
package android.ss.com.antispam;

import java.util.Map;

public interface DeviceSession {

    String getDeviceId();
    void request(boolean flag, String url, Map<String, String> params) ;
    String sync();
    String getTimestamp();
}
