/*
 * Reads build properties for the anti-fraud collector. getBuildInfo copies selected Build fields
 * into a map with lowercase keys and adds tags and type. getDeviceId builds a UUID string from the
 * lengths of build properties and the serial. Both are reached through a lazily created singleton,
 * and neither keeps state between calls, so repeated calls on the same device give the same
 * results.
 */
package com.bytedance.common.antifraud.functionlality;

import android.os.Build;

import com.bytedance.common.utility.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.UUID;

public class DeviceInfo {

    private static DeviceInfo instance = null;

    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public HashMap<String, String> getBuildInfo() {
        HashMap<String, String> map = new HashMap<>();
        // Any exception, such as a field whose value is null, jumps to the catch. The map then
        // keeps only the entries put so far and may lack tags and type.
        try {
            for (Field field : Build.class.getDeclaredFields()) {
                field.setAccessible(true);
                String name = field.getName().toLowerCase();
                if ("board,device,hardware,model,serial,band,brand,display,manufacturer,product,fingerprint,cpu_abi,cpu_abi2"
                        .contains(name)) {
                    map.put(name, field.get(null).toString());
                }
            }
            map.put("tags", Build.TAGS);
            map.put("type", Build.TYPE);
        } catch (Exception e) {
            Logger.w("Build-Info", "get build info failed: " + e.getMessage());
        }
        return map;
    }

    public final String getDeviceId() {
        try {
            // Digits derived from the lengths of several build properties
            String s = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10;
            if (Build.VERSION.SDK_INT >= 21) {
                s += Build.SUPPORTED_ABIS[0].length() % 10;
            } else {
                s += Build.CPU_ABI.length() % 10;
            }
            // The leading empty string keeps these four terms as string concatenation; without it
            // they would be summed as ints first. For example, lengths 6, 6, 5, 7 append "6657",
            // not "24".
            s += "" + Build.DEVICE.length() % 10 +
                    Build.MANUFACTURER.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10;
            try {
                // The digit string's hash becomes the high 64 bits and the serial's hash the low
                // 64. Each int hash is sign-extended to long, so a negative hash fills the upper
                // 32 bits with ones.
                return new UUID(s.hashCode(), Build.class.getField("SERIAL").get(null).toString().hashCode()).toString();
            } catch (Exception e) {
                // If SERIAL cannot be read, a fixed string's hash stands in for the low bits, so
                // the result depends only on the property lengths.
                return new UUID(s.hashCode(), "ESYDV000".hashCode()).toString();
            }
        } catch (Throwable th) {
            th.printStackTrace();
            return "";
        }
    }

}
