/*
 * Keeps two static registries: UploadGate strategies keyed by type concatenated with subType, and
 * Transport senders keyed by type alone. canUpload rejects empty inputs, a missing gate or a
 * blocked gate, then defers to the gate's isAllowed.
 */
package com.bytedance.frameworks.core.monitor.upload;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class MonitorReporter {
    private static ConcurrentHashMap<String, UploadGate> strategies = new ConcurrentHashMap<String, UploadGate>();
    private static ConcurrentHashMap<String, Transport> senders = new ConcurrentHashMap<String, Transport>();

    public static void registerDefaultSender(Transport sender) {
        registerSender("default", sender);
    }

    /**
     * Overwrites any sender already stored for the type. ConcurrentHashMap rejects a null type or
     * sender with an exception.
     */
    public static void registerSender(String type, Transport sender) {
        senders.put(type, sender);
    }

    public static Transport getSender(String type) {
        return senders.get(type);
    }

    /**
     * Null or empty arguments are silently ignored. The key is a plain join, so "default" and
     * "monitor" give "defaultmonitor".
     */
    public static void putStrategy(String type, String subType, UploadGate strategy) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(subType) || strategy == null) {
            return;
        }

        strategies.put(type + subType, strategy);
    }

    public static void registerStrategy(String subType, UploadGate strategy) {
        putStrategy("default", subType, strategy);
    }

    public static boolean canUpload(String type, String subType, String data) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(subType) || TextUtils.isEmpty(data)) {
            return false;
        }

        UploadGate strategy = strategies.get(type + subType);

        // isBlocked is checked first, so a blocked gate never receives the data.
        if (strategy == null || strategy.isBlocked()) {
            return false;
        }

        return strategy.isAllowed(data);
    }

    public static boolean canUploadMonitor(String data) {
        return canUpload("default", "monitor", data);
    }
}
