package cn.bralaro.core.ap.a;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

/**
 * WifiManager's hidden hotspot calls (setWifiApEnabled, isWifiApEnabled), looked up once by
 * reflection; each answers false where the system lacks or refuses them.
 */
public class WifiApHelper {
    private static WifiManager wifiManager;
    private static Method setWifiApEnabled;
    private static Method isWifiApEnabled;

    /**
     * Runs the lookups as a task on the executor that later runs the hotspot steps.
     */
    public static void prepare(Context context, Executor executor) {
        executor.execute(new ContextInitTask(context.getApplicationContext()));
    }

    /**
     * synchronized together with the two calls, so that neither sees a half-set lookup.
     */
    static synchronized void init(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            setWifiApEnabled = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
        } catch (Exception ignored) {
            setWifiApEnabled = null;
        }
        try {
            isWifiApEnabled = WifiManager.class.getMethod("isWifiApEnabled");
        } catch (Exception ignored) {
            isWifiApEnabled = null;
        }
    }

    /**
     * A null config with false turns the hotspot off.
     */
    public static synchronized boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        if (wifiManager == null || setWifiApEnabled == null) {
            return false;
        }
        try {
            // Boolean.TRUE.equals also turns a null or non-Boolean return into false.
            return Boolean.TRUE.equals(setWifiApEnabled.invoke(wifiManager, config, enabled));
        } catch (Exception e) {
            return false;
        }
    }

    public static synchronized boolean isWifiApEnabled() {
        if (wifiManager == null || isWifiApEnabled == null) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(isWifiApEnabled.invoke(wifiManager));
        } catch (Exception e) {
            return false;
        }
    }
}
