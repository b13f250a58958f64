package com.ss.android.application.app.imagecache;

import android.net.Uri;

import org.json.JSONObject;

/**
 * One HTTP request's outcome as the statistics samplers see it: the endpoint it counts under, the
 * URL with its scheme, host and path, and whether it succeeded.
 */
public abstract class HttpRequestInfo {
    public String endpoint;
    public String url;
    public String scheme;
    public String host;
    public String path;
    public boolean succeeded;

    /**
     * Parts are left unset when url is null.
     */
    public HttpRequestInfo(String endpoint, String url, boolean succeeded) {
        this.endpoint = endpoint;
        this.url = url;
        this.succeeded = succeeded;
        // With a null url, scheme, host and path stay null, but the event is still built and sent.
        if (url != null) {
            Uri uri = Uri.parse(url);
            this.scheme = uri.getScheme();
            this.host = uri.getHost();
            this.path = uri.getPath();
        }
    }

    public boolean isSuccess() {
        return succeeded;
    }

    /** The record that is sent, or null when it cannot be built. */
    public abstract JSONObject toJson();
}
