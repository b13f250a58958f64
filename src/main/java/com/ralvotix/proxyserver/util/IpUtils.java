package com.ralvotix.proxyserver.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IpUtils {

    /** The first IPv4 address of an interface that is up and not the loopback, or null. */
    public static String getLocalIp(Context context) {
        // Any exception while listing interfaces gives null instead of being thrown.
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        // Returns the first match; IPv6 addresses are skipped, and interface order
                        // decides which address wins.
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no address
        }
        return null;
    }
}
