package com.ss.android.application.app.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The app API's JSON envelope: a message ("success" when it worked) and the data it carries. */
public class ApiResponse<T> {
    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return "success".equals(message);
    }
}
