/*
 * Supplies the networking layer's HostInfoProvider with app-wide context, version, location, debug
 * flag, persisted key/value storage, monitoring and request headers, mostly by handing each call
 * to an application singleton. The provider keeps no mutable state of its own. Key/value reads and
 * writes all go through MultiProcessSharedProvider, plain requests through NetApiClient, and event
 * reports through MonitorReporter. The domain list comes from the static dmDomains array.
 */
package com.ss.android.framework.retrofit.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Address;

import com.bytedance.common.utility.Logger;
import com.bytedance.ttnet_wrapper.apiclient.host.HostInfoProvider;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.fps.MonitorReporter;
import com.ss.android.framework.config.ApiEndpoints;
import com.ss.android.framework.location.LocationProvider;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.app.MultiProcessSharedProvider;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiClientConfig implements HostInfoProvider {
    private String apiHost = ApiEndpoints.API_HOST;
    private String[] fallbackHosts = dmDomains;

    /**
     * Static, so it already exists when instance initializers such as fallbackHosts read it.
     * getDomains returns this same array object, so a caller that writes into it changes it for
     * every later caller.
     */
    static final String[] dmDomains = new String[]{"dm.primary.example", "dm.secondary.example", "dm.tertiary.example"};

    @Override
    public Context getContext() {
        return BaseApplication.getInstance();
    }

    @Override
    public String getAppVersion() {
        // Reads versionName of this app's own package. If the package lookup throws
        // NameNotFoundException, the version is reported as null.
        try {
            Context context = getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getDeviceId() {
        return "i";
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public Address getAddress(Context context) {
        // The context argument is not used; the result is LocationProvider's last stored address
        // whatever context is passed.
        return LocationProvider.getInstance().getLastAddress();
    }

    @Override
    public boolean isDebug() {
        // FLAG_DEBUGGABLE is a single bit of the application flags, so the masked value is
        // non-zero exactly when the app is marked debuggable.
        return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void recordEvent(Context context, String category, String action, JSONObject params) {

    }

    @Override
    public String getString(int priority, String url) throws Exception {
        // The priority is not used; every request goes through NetApiClient.getPlain, and any
        // exception propagates to the caller.
        return NetApiClient.getInstance().getPlain(url);
    }

    @Override
    public int getErrorCode(Throwable e, String[] hostOut) {
        return NetworkServiceHelper.getErrorCode(e, hostOut);
    }

    @Override
    public void sendJson(String tag, JSONObject jsonObject) {
        MonitorReporter.reportEvent(tag, jsonObject);
    }

    @Override
    public String getStringValue(Context context, String key, String defaultValue) {
        return MultiProcessSharedProvider.getProvider(context).getString(key, defaultValue);
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return MultiProcessSharedProvider.getProvider(context).getInt(key, defaultValue);
    }

    @Override
    public void storeValues(Context context, Map<String, ?> map) {
        // Any Throwable, including one from getEditor, is swallowed, so the caller never learns
        // that a write failed.
        try {
            MultiProcessSharedProvider.SharedEditor edit = MultiProcessSharedProvider.getEditor(context);
            // A null map writes nothing and does not fail.
            if (map != null) {
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    Object value = entry.getValue();
                    // Only Integer, Long, Float, Boolean and String values are stored. Any other
                    // value, such as a Double or null, is skipped but still logged and followed by
                    // an apply.
                    if (value instanceof Integer) {
                        edit.putInt(entry.getKey(), ((Integer) value));
                    } else if (value instanceof Long) {
                        edit.putLong(entry.getKey(), ((Long) value));
                    } else if (value instanceof Float) {
                        edit.putFloat(entry.getKey(), ((Float) value));
                    } else if (value instanceof Boolean) {
                        edit.putBoolean(entry.getKey(), ((Boolean) value));
                    } else if (value instanceof String) {
                        edit.putString(entry.getKey(), ((String) value));
                    }
                    Logger.debug("TTNet", "saveMapToProvider: " + entry.getKey() + "->" + entry.getValue());
                    // apply runs once per entry, so entries written before a failing one stay
                    // applied when the exception is swallowed.
                    edit.apply();
                }
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void storeJson(Context context, JSONObject jsonObject) {

    }

    @Override
    public String[] getDomains() {
        return dmDomains;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Builds a fresh LinkedHashMap on every call. The caller gets its own map, ordered as
        // NetApiClient's common params iterate, and changes to it do not reach the source.
        Map<String, String> params = new LinkedHashMap<>();
        params.putAll(NetApiClient.getCommonParams());
        return params;
    }
}
