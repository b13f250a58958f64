/*
 * Holds one key and value pair as public string fields.
 */
package com.bytedance.frameworks.core.monitor.model;

@SuppressWarnings("unused")
public class MetricEvent {
    public String key;
    public String value;
}
