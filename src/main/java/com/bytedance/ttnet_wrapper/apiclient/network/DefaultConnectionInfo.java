package com.bytedance.ttnet_wrapper.apiclient.network;

import com.bytedance.ttnet_wrapper.apiclient.ConnectionInfo;

/**
 * Null-object connection info, used until a real one is registered: never ready, active or
 * enabled, and carries no data.
 */
public class DefaultConnectionInfo implements ConnectionInfo {

    @Override
    public boolean isReady() {
        // Every state check here is false.
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public Object getPayload() {
        // Both data getters return null, so callers must handle a null payload and extra data.
        return null;
    }

    @Override
    public Object getExtraData() {
        return null;
    }
}
