/*
 * Pairs a finished response with a weak reference to its callback. BaseRequest.postResult creates
 * it, and it travels as the handler message's obj.
 */
package com.bytedance.sdk.account.request;

import com.bytedance.sdk.account.api.response.BaseResponse;
import com.bytedance.sdk.account.api.response.ResponseCallback;

import java.lang.ref.WeakReference;

public class CallbackResult<T extends BaseResponse> {
    public final WeakReference<ResponseCallback<T>> callbackRef;
    public final T result;

    public CallbackResult(WeakReference<ResponseCallback<T>> callbackRef, T result) {
        this.callbackRef = callbackRef;
        this.result = result;
    }
}
