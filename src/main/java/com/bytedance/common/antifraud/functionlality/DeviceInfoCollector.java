/*
 * Gathers device details into one JSONObject for the anti-fraud upload. collect merges
 * DeviceInfo's build map with a set device id, the kernel version string, battery voltage and
 * temperature, and a Bluetooth address. It also adds a flag for whether a jar named
 * XposedBridge.jar appears in a dex class loader's path, the native AntiFraud result, and, given a
 * provider, its channel and a per-entry existence map. Each probe returns an empty string, null or
 * false on failure, so one failed probe never stops the rest. A lazily created singleton holds the
 * application context and the device id between calls.
 */
package com.bytedance.common.antifraud.functionlality;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import com.bytedance.common.antifraud.AntiFraudProvider;
import com.bytedance.common.antifraud.appinfo.AppInfoEntry;
import com.bytedance.common.utility.Logger;
import com.ss.android.framework.app.AppContextHolder;

import dalvik.system.BaseDexClassLoader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoCollector {

    private Context context = null;

    private static DeviceInfoCollector instance = null;

    /**
     * The context is taken from AppContextHolder at construction; collect and the battery methods
     * use the context passed to them instead.
     */
    DeviceInfoCollector() {
        this.context = AppContextHolder.getContext();
    }

    public static DeviceInfoCollector getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoCollector.class) {
                if (instance == null) {
                    instance = new DeviceInfoCollector();
                }
            }
        }
        return instance;
    }

    /**
     * Stays null until setDeviceId is called, and collect puts whatever value it holds at that
     * moment.
     */
    private String deviceId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** The device's details for the anti-fraud upload; the channel and risk list come from provider. */
    public JSONObject collect(Context context, AntiFraudProvider provider, int type) {
        Map<String, Object> map = new java.util.HashMap<>();
        map.putAll(DeviceInfo.getInstance().getBuildInfo());
        map.put("device_id", deviceId);
        map.put("proc_version", readProcVersion());
        map.put("battery_voltage", getBatteryVoltage(context));
        map.put("battery_temperature", getBatteryTemperature(context));
        map.put("bluetooth_address", getBluetoothAddress());
        map.put("xposed", isXposedInstalled() ? 1 : 0);
        // This overwrites the "type" key that getBuildInfo filled from Build.TYPE, so the result
        // carries the caller's int instead.
        map.put("type", type);
        putAntiFraudInfo(map, "anti_fraud", false);
        if (provider != null) {
            map.put("channel", provider.getChannelName());
            JSONObject risk = new JSONObject();
            // Each entry maps its name to 1 or 0 by whether it exists. A later entry with the same
            // name replaces an earlier one, and an entry whose put fails is skipped.
            for (AppInfoEntry entry : provider.getAppInfoMap().values()) {
                try {
                    risk.put(entry.name, entry.exists() ? 1 : 0);
                } catch (JSONException ignored) {
                }
            }
            map.put("risk_dir", risk);
        }
        return new JSONObject(map);
    }

    public static String readProcVersion() {
        InputStream inputStream;
        try {
            inputStream = new FileInputStream("/proc/version");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        // Lines are appended with no separator, so a multi-line file comes back joined into one
        // line. A read error keeps whatever was read before it.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 8192);
        StringBuilder stringBuilder = new StringBuilder();
        try {
            while (true) {
                String line = bufferedReader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    static String getBatteryTemperature(Context context) {
        if (context == null) {
            return null;
        }
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything, or null if there is none.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (batteryStatus == null) {
            return null;
        }
        // The extra is in tenths of a degree, so 325 becomes "32.5°C"; zero, negative or missing
        // values give null.
        int temperature = batteryStatus.getIntExtra("temperature", -1);
        if (temperature > 0) {
            return formatTemperature(temperature / 10.0f, 1);
        }
        return null;
    }

    private static String formatTemperature(float celsius, int unit) {
        if (celsius > 0.0f) {
            // Unit 2 gives Fahrenheit as (c*9+160)/5, so 30.0 becomes 86.0°F; any other unit gives
            // Celsius. Locale.CHINA fixes the decimal separator as a point.
            return unit == 2 ? String.format(Locale.CHINA, "%.1f\u00b0F", new Object[]{Float.valueOf(((celsius * 9.0f) + 160.0f) / 5.0f)}) : String.format(Locale.CHINA, "%.1f\u00b0C", new Object[]{Float.valueOf(celsius)});
        } else {
            return "";
        }
    }

    public static String getBatteryVoltage(Context context) {
        if (context == null) {
            return null;
        }
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (batteryStatus == null) {
            return null;
        }
        // The voltage extra is in millivolts and is returned as its raw digits, for example
        // "4012".
        int voltage = batteryStatus.getIntExtra("voltage", -1);
        if (voltage > 0) {
            return String.valueOf(voltage);
        }
        return null;
    }

    /**
     * The result goes under key, and "aenc" records the outcome. Only a non-null result that is
     * not valid JSON gets "4", stored as the raw string. A parsed result is stored as a JSONObject
     * with "0", and a failed or null query stores an empty string with "0".
     */
    public void putAntiFraudInfo(Map<String, Object> map, String key, boolean z) {
        String queryResult;
        try {
            queryResult = AntiFraud.queryResult(z);
        } catch (Exception e) {
            map.put(key, "");
            map.put("aenc", "0");
            return;
        }
        if (queryResult == null) {
            map.put(key, "");
            map.put("aenc", "0");
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(queryResult);
        } catch (JSONException e) {
            map.put(key, queryResult);
            map.put("aenc", "4");
            return;
        } catch (Exception e) {
            map.put(key, queryResult);
            map.put("aenc", "0");
            return;
        }
        map.put(key, json);
        map.put("aenc", "0");
    }

    public String getBluetoothAddress() {
        try {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            // The first attempt reads the adapter's private mService field and calls getAddress on
            // it. A null service or a non-string result is turned into an exception so that the
            // second attempt runs.
            Field field = Class.forName("android.bluetooth.BluetoothAdapter").getDeclaredField("mService");
            field.setAccessible(true);
            Object service = field.get(defaultAdapter);
            if (service == null) {
                throw new Exception("bt manager service not found.");
            }
            Object address = Class.forName("android.bluetooth.IBluetooth$Stub$Proxy").getMethod("getAddress", new Class[0]).invoke(service, new Object[0]);
            if (address == null || !(address instanceof String)) {
                throw new Exception("bt getAddress failed.");
            }
            return (String) address;
        } catch (Exception e) {
            Log.d("AntiTamper", "get bt address failed By normal technique." + e);
            // Ask the bluetooth_manager binder for the address directly
            try {
                Class serviceManager = Class.forName("android.os.ServiceManager");
                Class.forName("android.bluetooth.IBluetoothManager");
                Class managerStub = Class.forName("android.bluetooth.IBluetoothManager$Stub");
                Field field = managerStub.getField("FIRST_CALL_TRANSACTION");
                // The second attempt looks up the "bluetooth_manager" service binder and sends it
                // a raw transaction. The code used depends on the API level. Any failure there,
                // including a missing class, yields "".
                Object binder = serviceManager.getMethod("getService", new Class[]{String.class}).invoke(null, new Object[]{"bluetooth_manager"});
                field.getInt(managerStub);
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String readString;
                try {
                    data.writeInterfaceToken("android.bluetooth.IBluetoothManager");
                    if (Build.VERSION.SDK_INT >= 21) {
                        ((IBinder) binder).transact(5, data, reply, 0);
                    } else {
                        ((IBinder) binder).transact(10, data, reply, 0);
                    }
                    // readException rethrows an exception reported by the remote side, which the
                    // outer catch turns into "".
                    reply.readException();
                    readString = reply.readString();
                } finally {
                    // Both parcels are recycled whether or not the transaction succeeded.
                    reply.recycle();
                    data.recycle();
                }
                if (readString == null) {
                    return "";
                }
                return readString;
            } catch (Exception ignored) {
                return "";
            }
        }
    }

    /**
     * Checks the system loader, its parent, this class's loader and that loader's parent, in that
     * order, and returns true at the first match. An exception, such as a null loader whose parent
     * is asked for, falls through to false.
     */
    public boolean isJarLoaded(String jarName) {
        try {
            ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
            if (containsDexElement(systemClassLoader, jarName)) {
                return true;
            }
            if (containsDexElement(systemClassLoader.getParent(), jarName)) {
                return true;
            }
            ClassLoader classLoader = getClass().getClassLoader();
            if (containsDexElement(classLoader, jarName)) {
                return true;
            }
            if (containsDexElement(classLoader.getParent(), jarName)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isXposedInstalled() {
        return isJarLoaded("XposedBridge.jar");
    }

    /**
     * Reads the loader's private pathList and that list's dexElements by reflection, then tests
     * each element's toString text for jarName as a substring. A null loader or one that is not a
     * BaseDexClassLoader gives false, as does any reflection failure. Each element's text is
     * logged as it is checked.
     */
    private boolean containsDexElement(ClassLoader classLoader, String jarName) {
        if (classLoader == null) {
            return false;
        }
        if (!(classLoader instanceof BaseDexClassLoader)) {
            return false;
        }
        try {
            Class dexPathListClass = Class.forName("dalvik.system.DexPathList");
            Method method = Class.forName("dalvik.system.DexPathList$Element").getMethod("toString", new Class[0]);
            Field dexElementsField = dexPathListClass.getDeclaredField("dexElements");
            dexElementsField.setAccessible(true);
            Field pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
            pathListField.setAccessible(true);
            for (Object element : (Object[]) dexElementsField.get(pathListField.get(classLoader))) {
                String elementText = (String) method.invoke(element, new Object[0]);
                Logger.e("AntiTamper", "dex: " + elementText);
                if (elementText != null && elementText.contains(jarName)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }
}
