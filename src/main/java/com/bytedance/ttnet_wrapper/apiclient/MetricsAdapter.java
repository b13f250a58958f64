/*
 * Presents a BaseMetrics object as a MetricsSource. Each getter reads its field again on every
 * call, and getSource returns the wrapped object itself so callers can cast it back.
 */
package com.bytedance.ttnet_wrapper.apiclient;

import com.bytedance.ttnet.metrics.BaseMetrics;

public class MetricsAdapter implements MetricsSource {
    private final BaseMetrics source;
    public MetricsAdapter(BaseMetrics source) {
        this.source = source;
    }

    @Override
    public int getStatusCode() {
        return source.statusCode;
    }

    @Override
    public int getCount() {
        return source.count;
    }

    @Override
    public Object getSource() {
        return source;
    }
}
