// Stand-in for the outside com.bytedance.retrofit2 HTTP client library: one prepared call of a service method.
package com.bytedance.retrofit2;

public interface Call<T> {

    /** Sends the request on the calling thread, through the interceptors, and returns the response. */
    Response<T> execute() throws Exception;
}
