/*
 * Gathers device strings for the antifraud package: single values and a fixed batch of keys from
 * the hidden android.os.SystemProperties class, read by reflection, and the browser user agent. A
 * lazily created single instance holds the reflected SystemProperties object that
 * getSystemProperty uses, while getSystemProperties loads the class again on each call. The static
 * getUserAgent reuses getSystemProperty for http.agent and only then builds a WebView user agent
 * on the main thread, keeping the result in a shared static field.
 */
package com.bytedance.common.antifraud.functionlality;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bytedance.common.utility.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceProperties {
    private static DeviceProperties instance = null;
    /**
     * Receiver for the reflective get call; stays null if creation throws.
     */
    private Object systemProperties = null;
    /**
     * Written by initUserAgent, possibly on the main thread while a background caller of
     * getUserAgent waits for it.
     */
    static String userAgent;

    private DeviceProperties() {
        try {
            systemProperties = Class.forName("android.os.SystemProperties").newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static DeviceProperties getInstance() {
        if (instance == null) {
            synchronized (DeviceProperties.class) {
                if (instance == null) {
                    instance = new DeviceProperties();
                }
            }
        }
        return instance;
    }

    // Reads a property through the hidden android.os.SystemProperties class
    public String getSystemProperty(String propert) {
        // The empty string covers a null instance, a null result and any reflection failure.
        String value = "";
        if (systemProperties == null)
            return value;
        try {
            Method get = systemProperties.getClass().getMethod("get", String.class);
            get.setAccessible(true);
            String res = (String) get.invoke(systemProperties, propert);
            value = (res == null) ? "" : res;
        } catch (Exception e) {
            Logger.e("SystemProperties", "getSystemProperty " + propert + " failed: " + e);
        }
        return value;
    }

    public HashMap<String, String> getSystemProperties() {
        HashMap<String, String> properties = new HashMap<>();

        try {
            // The class loader of Context resolves framework classes; because get is static,
            // passing the Class object as the receiver at the invoke below still works.
            Class svClass = Context.class.getClassLoader().loadClass("android.os.SystemProperties");
            Method invokeGet = svClass.getMethod("get", String.class);

            String[] labels = new String[]{
                    "ro.debuggable",
                    "ro.serialno",
                    "ro.boot.hardware",
                    "ro.boot.serialno",
                    "ro.kernel.qemu",
                    "ro.kernel.androidboot.hardware",
                    "ro.product.device",
                    "ro.build.tags",
                    "ro.build.date.utc",
                    "gsm.network.type",
                    "gsm.sim.state",
                    "gsm.device.sn",
                    "persist.sys.country",
                    "persist.sys.language",
                    "sys.usb.state",
                    "net.dns1",
                    "net.hostname",
                    "net.eth0.gw",
                    "net.gprs.local-ip"
            };
            invokeGet.setAccessible(true);

            // Only keys with a non-empty value are put, so absent properties are left out of the
            // map rather than mapped to empty; an exception stops the loop and returns the entries
            // gathered so far.
            for (String key : labels) {
                String value = (String) invokeGet.invoke(svClass, key);
                if (value != null && !value.isEmpty()) {
                    properties.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return properties;
    }

    public static String getUserAgent(final Context context) {
        userAgent = DeviceProperties.getInstance().getSystemProperty("http.agent");
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }

        // WebView and WebSettings must be used on the main thread, so callers already there
        // compute inline and others post the work to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initUserAgent(context);
        } else {
            final CountDownLatch latch = new CountDownLatch(1);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initUserAgent(context);
                    latch.countDown();
                }
            });
            try {
                // Waits at most 2000 ms; on timeout the method returns whatever userAgent holds,
                // which may still be the empty property value.
                latch.await(2000, TimeUnit.MILLISECONDS);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return userAgent;
    }

    private static void initUserAgent(Context context) {
        if (context == null)
            return;

        try {
            // API 17 added the static WebSettings.getDefaultUserAgent; older releases go through
            // the hidden classic settings class with a null WebView, and create a real WebView
            // only if that reflection throws.
            if (Build.VERSION.SDK_INT >= 17) {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } else {
                try {
                    Class webClass = Class.forName("android.webkit.WebSettingsClassic");
                    Class wvClass = Class.forName("android.webkit.WebViewClassic");
                    Constructor<?> constructor = webClass.getDeclaredConstructor(Context.class, wvClass);
                    constructor.setAccessible(true);
                    Object o = constructor.newInstance(context, null);
                    Method m = webClass.getMethod("getUserAgentString");
                    userAgent = (String) m.invoke(o);
                } catch (Exception e) {
                    userAgent = new WebView(context).getSettings().getUserAgentString();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
