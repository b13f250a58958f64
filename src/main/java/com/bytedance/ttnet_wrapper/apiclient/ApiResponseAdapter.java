package com.bytedance.ttnet_wrapper.apiclient;

import com.bytedance.ttnet.model.ResponseInfo;

/**
 * The network library's ResponseInfo as an ApiResponse.
 */
public class ApiResponseAdapter implements ApiResponse {

    /**
     * Stored as given, so null is accepted.
     */
    private final ResponseInfo responseInfo;

    public ApiResponseAdapter(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }
}
