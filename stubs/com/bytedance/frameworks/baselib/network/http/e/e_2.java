// Stand-in for the outside com.bytedance.frameworks.baselib network library (shrunk name e): the API host listener.
package com.bytedance.frameworks.baselib.network.http.e;

import java.util.List;

public interface e_2 {

    /** The host to send API requests to. */
    String a();

    /** The library's host list changed. */
    void a(List<String> hosts);
}
