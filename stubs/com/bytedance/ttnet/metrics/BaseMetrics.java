// Stand-in for the outside com.bytedance.ttnet network library: the counters it keeps for requests.
package com.bytedance.ttnet.metrics;

public class BaseMetrics {

    public int statusCode;
    public int count;
}
