// Stand-in for the device-security SDK (native, not served): makes the SDK's encryptor.
package com.ss.sys.ces.sdk;

import android.content.Context;

public class SecureSdkFactory {

    public static SecureSdk create(Context context, long timestamp) {
        return new SecureSdk();
    }
}
