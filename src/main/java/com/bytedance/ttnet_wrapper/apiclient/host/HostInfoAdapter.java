/*
 * Implements the short-named HostInfo interface on top of a HostInfoProvider, which the
 * constructor supplies. Each method passes its arguments to the provider unchanged and returns the
 * provider's result. The adapter adds no state and does no checking of its own, so its behaviour,
 * including any exceptions, is exactly the provider's.
 */
package com.bytedance.ttnet_wrapper.apiclient.host;

import android.content.Context;
import android.location.Address;

import com.bytedance.ttnet.HostInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * Adapter that forwards every call to a HostInfoProvider
 */
public class HostInfoAdapter implements HostInfo {

    /**
     * The provider is never checked for null. With a null provider, every method throws
     * NullPointerException when it is called, not when the adapter is constructed.
     */
    private HostInfoProvider provider;

    public HostInfoAdapter(HostInfoProvider provider) {
        this.provider = provider;
    }

    /**
     * The short method names come from interface HostInfo; each override maps one-to-one onto the
     * provider method it calls.
     */
    @Override
    public Context a() {
        return provider.getContext();
    }

    @Override
    public boolean b() {
        return provider.isDebug();
    }

    @Override
    public Address a(Context apiContext) {
        return provider.getAddress(apiContext);
    }

    /**
     * The returnMessage array is passed by reference. Whatever the provider writes into its slots
     * is visible to the caller after the return, together with the int code.
     */
    @Override
    public int a(Throwable e, String[] returnMessage) {
        return provider.getErrorCode(e, returnMessage);
    }

    @Override
    public String[] c() {
        return provider.getDomains();
    }

    @Override
    public String d() {
        return provider.getAppVersion();
    }

    @Override
    public String e() {
        return provider.getDeviceId();
    }

    @Override
    public Map<String, String> f() {
        return provider.getHeaders();
    }

    @Override
    public String g() {
        return provider.getChannel();
    }

    @Override
    public void a(Context context, String category, String tag, JSONObject obj) {
        provider.recordEvent(context, category, tag, obj);
    }

    /**
     * Any exception from provider.getString reaches the caller unchanged, which is why this
     * override keeps throws Exception.
     */
    @Override
    public String a(int resId, String defaultValue) throws Exception {
        return this.provider.getString(resId, defaultValue);
    }

    /**
     * This method and the next have the same name and the same first two parameters. The type of
     * the default, String or int, decides whether getStringValue or getInt is called.
     */
    @Override
    public String a(Context context, String key, String defaultValue) {
        return this.provider.getStringValue(context, key, defaultValue);
    }

    @Override
    public int a(Context context, String key, int defaultValue) {
        return this.provider.getInt(context, key, defaultValue);
    }

    /**
     * The map is passed as is. Its wildcard value type leaves each value's type up to the
     * provider.
     */
    @Override
    public void a(Context context, Map<String, ?> value) {
        this.provider.storeValues(context, value);
    }

    @Override
    public void a(String eventName, JSONObject params) {
        this.provider.sendJson(eventName, params);
    }

    @Override
    public void a(Context context, JSONObject jsonObject) {
        this.provider.storeJson(context, jsonObject);
    }
}
