/*
 * Maps six host names from ApiEndpoints back to their prefixes, in a new map on each call; other
 * hosts, such as rtLogHost and openHost, are not included.
 */
package com.ss.android.framework.config;

import java.util.HashMap;
import java.util.Map;

public class HostMap extends ApiEndpoints{

    public static Map<String, String> getHostPrefixMap(){
        Map<String, String> map = new HashMap<>();
        map.put(appHost,"i");
        map.put(subHost,"isub");
        map.put(channelHost,"ichannel");
        map.put(logHost,"log");
        map.put(monitorHost,"mon");
        map.put(vasHost,"vas");
        return map;
    }

}
