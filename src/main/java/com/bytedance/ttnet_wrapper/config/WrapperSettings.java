/*
 * Contract for a component with an enabled flag, debug and test modes, a domain and a
 * Context-based setup.
 */
package com.bytedance.ttnet_wrapper.config;

import android.content.Context;

public interface WrapperSettings {

    boolean isEnabled();
    void setDebugMode(boolean isDebugMode);
    void setTestMode(boolean isTestMode);

    /**
     *
     * @param domain set domain
     */
    void setDomain(String domain);

    void initialize(Context context);
}
