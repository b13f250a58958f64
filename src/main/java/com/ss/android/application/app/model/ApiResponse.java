package com.ss.android.application.app.model;

import com.google.gson.annotations.SerializedName;

/** The app API's answer envelope: a "message" ("success" when it went well) and its "data". */
public class ApiResponse<T> {
    @SerializedName("message")
    public String message;

    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }
}
