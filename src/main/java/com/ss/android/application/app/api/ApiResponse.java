package com.ss.android.application.app.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A reply of the app's API, {"message": "success" | "error", "data": ...}, read with Gson.
 */
public class ApiResponse<T> {
    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("data")
    public T data;

    @SerializedName("permission_status")
    public int permissionStatus;

    public boolean isSuccess() {
        // Only the exact text "success"; a null or other message is a failure.
        return "success".equals(message);
    }

    public T getData() {
        return data;
    }
}
