/*
 * Provides a session id and an error message for a given throwable, for use by diagnostics code.
 */
package com.bytedance.ttnet_wrapper.apiclient.diagnostics;

public interface InfoProvider {

    String getSessionId();

    String getErrorMessage(Throwable throwable);
}
