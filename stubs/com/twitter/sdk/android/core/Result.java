// Stand-in for the Twitter Kit sign-in SDK: a call's result.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;
    /** The HTTP answer the data came in, when it came from the API. */
    public final retrofit2.Response response;

    public Result(T data) {
        this(data, null);
    }

    public Result(T data, retrofit2.Response response) {
        this.data = data;
        this.response = response;
    }
}
