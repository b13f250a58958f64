package com.bytedance.common.antifraud;

import com.bytedance.common.antifraud.appinfo.AppInfoEntry;

import java.util.Map;

/**
 * Supplies channel and app-info data to DeviceInfoCollector.
 */
public interface AntiFraudProvider {
    String getChannelName();
    Map<String, AppInfoEntry> getAppInfoMap();
}
