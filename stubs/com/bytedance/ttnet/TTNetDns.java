// Stand-in for the outside com.bytedance.ttnet network library: its DNS lookup, answered by the system resolver.
package com.bytedance.ttnet;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public class TTNetDns {

    public static List<InetAddress> lookup(String host) throws UnknownHostException {
        return Arrays.asList(InetAddress.getAllByName(host));
    }
}
