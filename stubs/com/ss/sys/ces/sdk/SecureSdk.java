// Stand-in for the device-security SDK (native, not served): it cannot encrypt here and gives no bytes.
package com.ss.sys.ces.sdk;

public class SecureSdk {

    private String deviceId;

    SecureSdk() {
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setParam(String key, String value) {
    }

    public byte[] encrypt(byte[] data) {
        return new byte[0];
    }
}
