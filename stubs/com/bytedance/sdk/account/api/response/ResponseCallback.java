// Stand-in for the account SDK (no registry serves it): receives the result of an account request.
package com.bytedance.sdk.account.api.response;

public interface ResponseCallback<T extends BaseResponse> {
    void onResponse(T response);
}
