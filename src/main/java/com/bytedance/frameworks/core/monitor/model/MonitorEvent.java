/*
 * Plain holder for one monitor event. The constructor sets all five public fields, which stay
 * writable afterwards.
 */
package com.bytedance.frameworks.core.monitor.model;

@SuppressWarnings("unused")
public class MonitorEvent {
    public String source;
    public String eventName;
    public String detail;
    public float ratio;
    public boolean enabled;

    public MonitorEvent(String source, String eventName, String detail, float ratio, boolean enabled) {
        this.source = source;
        this.eventName = eventName;
        this.detail = detail;
        this.ratio = ratio;
        this.enabled = enabled;
    }
}
