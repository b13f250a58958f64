/*
 * Deprecated error holder; BaseRequest fills its code when zero.
 */
package com.bytedance.sdk.account.model.result;

@Deprecated
public abstract class ErrorState {
    public int errorCode;
}
