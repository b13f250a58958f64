/*
 * Deprecated hook for delivering a CallbackResult; BaseRequest posts it to a handler.
 */
package com.bytedance.sdk.account.request;

@Deprecated
public interface ResultDispatcher {
    @Deprecated
    void dispatch(CallbackResult result);
}
