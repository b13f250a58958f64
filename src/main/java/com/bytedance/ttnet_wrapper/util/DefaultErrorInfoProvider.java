/*
 * Supplies diagnostics with the current session id from SessionInfo, and renders any Throwable as
 * stack-trace text through TtnetUtils.
 */
package com.bytedance.ttnet_wrapper.util;

import com.bytedance.ttnet.SessionInfo;
import com.bytedance.ttnet.util.TtnetUtils;
import com.bytedance.ttnet_wrapper.apiclient.diagnostics.InfoProvider;

public class DefaultErrorInfoProvider implements InfoProvider {

    @Override
    public String getSessionId() {
        return SessionInfo.getSessionId();
    }

    @Override
    public String getErrorMessage(Throwable t) {
        return TtnetUtils.getStackTraceString(t);
    }

}
