/*
 * Declares read access to a status code, a count, and the raw object they come from, typed as
 * Object.
 */
package com.bytedance.ttnet_wrapper.apiclient;

public interface MetricsSource {

    public int getStatusCode();
    public int getCount();

    public Object getSource();
}
