/*
 * Lists the host-side data and actions that HostInfoAdapter calls. These are context, debug flag,
 * address, strings, error codes, stored values, events, domains, version, device id, headers and
 * channel.
 */
package com.bytedance.ttnet_wrapper.apiclient.host;

import android.content.Context;
import android.location.Address;

import java.util.Map;

import org.json.JSONObject;

public interface HostInfoProvider {

    Context getContext();

    boolean isDebug();

    Address getAddress(Context context);

    /**
     * This is the only method in the interface that declares a checked exception, and
     * HostInfoAdapter rethrows it from a(int, String).
     */
    String getString(int resId, String def) throws Exception;

    int getErrorCode(Throwable e, String[] returnMessage);

    void sendJson(String eventName, JSONObject jsonObj);

    void recordEvent(Context context, String category, String tag, JSONObject extraObject);

    void storeJson(Context context, JSONObject jsonObject);

    String getStringValue(Context context, String key, String defaultValue);

    int getInt(Context context, String key, int defValue);

    void storeValues(Context context, Map<String, ?> value);

    String[] getDomains();

    String getAppVersion();

    String getDeviceId();

    Map<String, String> getHeaders();

    String getChannel();
}
