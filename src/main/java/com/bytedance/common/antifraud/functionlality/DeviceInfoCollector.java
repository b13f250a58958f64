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
import com.bytedance.common.utility.Logger2;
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
        map.put("type", type);
        putAntiFraudInfo(map, "anti_fraud", false);
        if (provider != null) {
            map.put("channel", provider.getChannelName());
            JSONObject risk = new JSONObject();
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
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 8192);
        StringBuilder stringBuilder = new StringBuilder();
        try {
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    stringBuilder.append(readLine);
                } else {
                    break;
                }
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
                inputStream.close();
            } catch (IOException e22) {
                e22.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    static String getBatteryTemperature(Context context) {
        if (context == null) {
            return null;
        }
        Intent registerReceiver = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (registerReceiver == null) {
            return null;
        }
        int intExtra = registerReceiver.getIntExtra("temperature", -1);
        if (intExtra > 0) {
            return formatTemperature(((float) intExtra) / 10.0f, 1);
        }
        return null;
    }

    private static String formatTemperature(float f, int i) {
        if (f > 0.0f) {
            return i == 2 ? String.format(Locale.CHINA, "%.1f\u00b0F", new Object[]{Float.valueOf(((f * 9.0f) + 160.0f) / 5.0f)}) : String.format(Locale.CHINA, "%.1f\u00b0C", new Object[]{Float.valueOf(f)});
        } else {
            return "";
        }
    }

    public static String getBatteryVoltage(Context context) {
        if (context == null) {
            return null;
        }
        Intent registerReceiver = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (registerReceiver == null) {
            return null;
        }
        int intExtra = registerReceiver.getIntExtra("voltage", -1);
        if (intExtra > 0) {
            return String.valueOf(intExtra);
        }
        return null;
    }

    public void putAntiFraudInfo(Map<String, Object> map, String str, boolean z) {
        String queryResult;
        try {
            queryResult = AntiFraud.queryResult(z);
        } catch (Exception e) {
            map.put(str, "");
            map.put("aenc", "0");
            return;
        }
        if (queryResult == null) {
            map.put(str, "");
            map.put("aenc", "0");
            return;
        }
        JSONObject jSONObject;
        try {
            jSONObject = new JSONObject(queryResult);
        } catch (JSONException e2) {
            map.put(str, queryResult);
            map.put("aenc", "4");
            return;
        } catch (Exception e3) {
            map.put(str, queryResult);
            map.put("aenc", "0");
            return;
        }
        map.put(str, jSONObject);
        map.put("aenc", "0");
    }

    public String getBluetoothAddress() {
        try {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            Field field = Class.forName("android.bluetooth.BluetoothAdapter").getDeclaredField("mService");
            field.setAccessible(true);
            Object obj = field.get(defaultAdapter);
            if (obj == null) {
                throw new Exception("bt manager service not found.");
            }
            Object invoke = Class.forName("android.bluetooth.IBluetooth$Stub$Proxy").getMethod("getAddress", new Class[0]).invoke(obj, new Object[0]);
            if (invoke == null || !(invoke instanceof String)) {
                throw new Exception("bt getAddress failed.");
            }
            return (String) invoke;
        } catch (Exception e) {
            Log.d("AntiTamper", "get bt address failed By normal technique." + e);
            // Ask the bluetooth_manager binder for the address directly
            try {
                Class cls2 = Class.forName("android.os.ServiceManager");
                Class.forName("android.bluetooth.IBluetoothManager");
                Class cls3 = Class.forName("android.bluetooth.IBluetoothManager$Stub");
                Field field = cls3.getField("FIRST_CALL_TRANSACTION");
                Object invoke2 = cls2.getMethod("getService", new Class[]{String.class}).invoke(null, new Object[]{"bluetooth_manager"});
                field.getInt(cls3);
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                String readString;
                try {
                    obtain.writeInterfaceToken("android.bluetooth.IBluetoothManager");
                    if (Build.VERSION.SDK_INT >= 21) {
                        ((IBinder) invoke2).transact(5, obtain, obtain2, 0);
                    } else {
                        ((IBinder) invoke2).transact(10, obtain, obtain2, 0);
                    }
                    obtain2.readException();
                    readString = obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                if (readString == null) {
                    return "";
                }
                return readString;
            } catch (Exception e2) {
                return "";
            }
        }
    }

    public boolean isJarLoaded(String str) {
        try {
            ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
            if (containsDexElement(systemClassLoader, str)) {
                return true;
            }
            if (containsDexElement(systemClassLoader.getParent(), str)) {
                return true;
            }
            ClassLoader classLoader = getClass().getClassLoader();
            if (containsDexElement(classLoader, str)) {
                return true;
            }
            if (containsDexElement(classLoader.getParent(), str)) {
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

    private boolean containsDexElement(ClassLoader classLoader, String str) {
        if (classLoader == null) {
            return false;
        }
        if (!(classLoader instanceof BaseDexClassLoader)) {
            return false;
        }
        try {
            Class cls = Class.forName("dalvik.system.DexPathList");
            Method method = Class.forName("dalvik.system.DexPathList$Element").getMethod("toString", new Class[0]);
            Field declaredField = cls.getDeclaredField("dexElements");
            declaredField.setAccessible(true);
            Field declaredField2 = BaseDexClassLoader.class.getDeclaredField("pathList");
            declaredField2.setAccessible(true);
            for (Object invoke : (Object[]) ((Object[]) declaredField.get(declaredField2.get(classLoader)))) {
                String str2 = (String) method.invoke(invoke, new Object[0]);
                Logger2.e("AntiTamper", "dex: " + str2);
                if (str2 != null && str2.contains(str)) {
                    return true;
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return false;
    }
}
