package com.bytedance.ttnet_wrapper.apiclient;

/**
 * What the network library reports about one finished request, as the wrapper's callbacks see it.
 */
public interface ApiResponse {
}
