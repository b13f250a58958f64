/*
 * Reports connection data from ConnectionClassManager: the bandwidth quality as the payload and
 * the download speed in kbit/s as extra data. isEnabled follows the test-mode setting for the
 * stored application context.
 */
package com.bytedance.ttnet_wrapper.apiclient.network;

import android.content.Context;

import com.bytedance.ttnet.config.TtnetConfigProvider;
import com.bytedance.ttnet_wrapper.apiclient.ConnectionInfo;
import com.facebook.network.connectionclass.ConnectionClassManager;

public class NetworkInfoProvider implements ConnectionInfo {

    private Context appContext;

    /**
     * A null context leaves appContext null, and isEnabled then returns false instead of throwing.
     * Storing the application context avoids holding on to the caller's context.
     */
    public NetworkInfoProvider(Context appContext) {
        if (null != appContext) {
            this.appContext = appContext.getApplicationContext();
        }
    }

    @Override
    public Object getPayload() {
        return ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
    }

    @Override
    public Object getExtraData() {
        return ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
    }

    /**
     * isReady and isActive return the constants true and false, whatever the network state.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        if (null == appContext) {
            return false;
        }

        return TtnetConfigProvider.getInstance(appContext).isTestMode();
    }
}
