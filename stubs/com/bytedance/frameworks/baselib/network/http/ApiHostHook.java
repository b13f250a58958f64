// Stand-in for the outside com.bytedance.frameworks.baselib network library (shrunk name e.e): the API host listener.
package com.bytedance.frameworks.baselib.network.http;

import java.util.List;

public interface ApiHostHook {

    /** The host to send API requests to. */
    String getHost();

    /** The library's host list changed. */
    void onHostsChanged(List<String> hosts);
}
