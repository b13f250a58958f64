package com.ss.android.application.app.network;

import com.google.gson.annotations.SerializedName;

/** The app API's JSON envelope: a message ("success" when it worked) and the data it carries. */
public class ApiResponse<T> {
    @SerializedName("message")
    public String message;

    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }
}
