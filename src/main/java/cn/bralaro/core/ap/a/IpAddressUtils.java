package cn.bralaro.core.ap.a;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * This device's IPv4 address on the hotspot: that of the first interface up whose name is a
 * Wi-Fi or hotspot one, or, where the system property cn.bralaro.ap.interface is set, of the
 * interface it names.
 */
public class IpAddressUtils {
    public static final String INTERFACE_PROPERTY = "cn.bralaro.ap.interface";
    /**
     * Names are matched by prefix, so "wlan0" and "ap0" match. The first match wins, in the order
     * the system lists the interfaces.
     */
    private static final String[] AP_INTERFACES = {"ap", "swlan", "softap", "wlan"};

    public static String getIpAddress(Context context) {
        // A set property matches only that exact interface name, and the prefixes are then not
        // used.
        String wanted = System.getProperty(INTERFACE_PROPERTY);
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || !(wanted != null ? wanted.equals(ni.getName()) : isApInterface(ni.getName()))) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped; the first IPv4 address of the interface is
                    // returned.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no address
        }
        return null;
    }

    private static boolean isApInterface(String name) {
        for (String prefix : AP_INTERFACES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
