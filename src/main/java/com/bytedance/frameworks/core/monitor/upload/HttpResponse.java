/*
 * Carries a response status code and parsed JSON body as public fields.
 */
package com.bytedance.frameworks.core.monitor.upload;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class HttpResponse {
    public int statusCode;
    public JSONObject body;
}
