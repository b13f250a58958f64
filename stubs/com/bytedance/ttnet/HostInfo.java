// Stand-in for the outside com.bytedance.ttnet network library's host-info interface (shrunk name c): what the app tells the library about itself; its methods keep their shrunk names, which the app's HostInfoAdapter overrides.
package com.bytedance.ttnet;

import android.content.Context;
import android.location.Address;

import java.util.Map;

import org.json.JSONObject;

public interface HostInfo {

    Context a();

    boolean b();

    Address a(Context context);

    int a(Throwable e, String[] returnMessage);

    String[] c();

    String d();

    String e();

    Map<String, String> f();

    String g();

    void a(Context context, String category, String tag, JSONObject obj);

    String a(int resId, String defaultValue) throws Exception;

    String a(Context context, String key, String defaultValue);

    int a(Context context, String key, int defaultValue);

    void a(Context context, Map<String, ?> value);

    void a(String eventName, JSONObject params);

    void a(Context context, JSONObject jsonObject);
}
