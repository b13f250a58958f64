package com.ss.android.media.base.common;

import com.google.gson.annotations.SerializedName;

/**
 * A server answer of the video maker: a message ("success" when it went through) and its data.
 */
public class BaseResponse<T> {

    /**
     * Gson fills both fields by these JSON names; a missing key leaves the field null.
     */
    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public T data;

    public T getData() {
        return data;
    }
}
