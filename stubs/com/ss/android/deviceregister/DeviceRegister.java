// Stand-in for the device-register SDK's register client (not served): only the callback the app implements.
package com.ss.android.deviceregister;

public class DeviceRegister {

    /** Told when the register client's ids or its config change. */
    public interface Callback {
        void onIdsChanged(String deviceId, String installId);

        void onLoaded(boolean registered);

        void onConfigUpdated(boolean changed, boolean fromServer);
    }
}
