/*
 * Implements InfoProvider by returning null for the session id and for the message of any
 * throwable.
 */
package com.bytedance.ttnet_wrapper.apiclient.diagnostics;

public class NullInfoProvider implements InfoProvider {
    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public String getErrorMessage(Throwable throwable) {
        return null;
    }
}
