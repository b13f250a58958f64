package com.bytedance.common.antifraud.functionlality.detection;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed list of device checks, built once on first use.
 */
public class ProbeRegistry {
    public static ProbeRegistry instance;

    // probe kinds: 1 system property, 2 file path, 3 service method, 4 service transaction field
    public List<ProbeEntry> probes = new ArrayList<ProbeEntry>();
    private ProbeRegistry() {
        // Each entry holds a kind, a flag, a target and an optional hex-encoded expected value. A
        // null value means only presence or readability is checked.
        probes.add(new ProbeEntry(2, true, "/proc/misc", "6E6574776F726B5F7468726F7567687075740A2035"));
        probes.add(new ProbeEntry(2, true, "/proc/ioports", "306666203A"));
        probes.add(new ProbeEntry(2, false,"/proc/uid_stat", null));
        probes.add(new ProbeEntry(2, true,"/sys/devices/virtual/misc/cpu_dma_latency/uevent", "4D494E4F523D35"));
        probes.add(new ProbeEntry(2, false,"/sys/devices/virtual/ppp", null));
        probes.add(new ProbeEntry(2, false,"/sys/devices/virtual/switch", null));
        probes.add(new ProbeEntry(2, false,"/sys/module/alarm/parameters", null));
        probes.add(new ProbeEntry(2, false,"/sys/devices/system/cpu/cpu0/cpufreq", null));
        probes.add(new ProbeEntry(2, false,"/sys/devices/virtual/misc/android_adb", null));
        probes.add(new ProbeEntry(2, true,"/proc/sys/net/ipv4/tcp_syncookies", null));
        // For kinds 3 and 4 the target is "service-member", split at the dash into a service name
        // and a method or field name. Field targets keep the full TRANSACTION_ name.
        probes.add(new ProbeEntry(3, true, "connectivity-isTetheringSupported", "66616C7365"));
        probes.add(new ProbeEntry(3, false, "account-getAuthenticatorTypes", "41757468656E74696361746F724465736372697074696F6E207B747970653D636F6D2E67"));
        probes.add(new ProbeEntry(3, false, "package-getSystemSharedLibraryNames", "636F6D2E67"));
        probes.add(new ProbeEntry(3, true, "search-getGlobalSearchActivity", "2E616E64726F69642E717569636B736561726368626F782F636F6D2E616E64726F69642E717569636B736561726368626F78"));
        probes.add(new ProbeEntry(3, true, "search-getWebSearchActivity", "2E616E64726F69642E717569636B736561726368626F782F636F6D2E616E64726F69642E717569636B736561726368626F78"));
        probes.add(new ProbeEntry(4, false, "connectivity-TRANSACTION_getTetherableWifiRegexs", "0520202077"));
        probes.add(new ProbeEntry(3, false, "connectivity-getTetherableUsbRegexs", "726E646973"));
        probes.add(new ProbeEntry(3, true, "input_method-getEnabledInputMethodList", "2E616E64726F69642E696E7075746D6574686F642E6C6174696E2F2E"));
        probes.add(new ProbeEntry(4, false, "iphonesubinfo-TRANSACTION_getDeviceId", "0F20202033"));
        probes.add(new ProbeEntry(3, false, "connectivity-getTetherableIfaces", "776C616E30"));
        probes.add(new ProbeEntry(1, true, "qemu.hw.mainkeys", null));
        probes.add(new ProbeEntry(1, false, "ro.build.description", "72656C656173652D6B657973"));
        probes.add(new ProbeEntry(1, false, "ro.build.fingerprint", "3A757365722F72656C656173652D6B657973"));
        probes.add(new ProbeEntry(1, true, "net.eth0.dns1", null));
        probes.add(new ProbeEntry(1, true, "rild.libpath", "2F73797374656D2F6C69622F6C69627265666572656E63652D72696C2E736F"));
        probes.add(new ProbeEntry(1, true, "ro.radio.use-ppp", null));
        probes.add(new ProbeEntry(1, false, "gsm.version.baseband", null));
        probes.add(new ProbeEntry(1, false, "ro.build.tags", "72656C656173652D6B65"));
        probes.add(new ProbeEntry(1, true, "ro.build.display.id", "746573742D"));
        probes.add(new ProbeEntry(1, true, "init.svc.console", null));
    }

    public static ProbeRegistry getInstance() {
        if (instance == null) {
            synchronized (ProbeRegistry.class) {
                if (instance == null) {
                    instance = new ProbeRegistry();
                }
            }
        }
        return instance;
    }
}
