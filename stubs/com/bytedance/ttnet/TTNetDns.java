// Stand-in for the network SDK's DNS lookup: hands on to the system resolver.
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
