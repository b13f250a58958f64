/*
 * Mutable holder of three filter values whose defaults, -1, Integer.MAX_VALUE and false, are
 * restored by reset so the object can be reused.
 */
package com.bytedance.frameworks.core.logstore.internal.entity;

public class LogFilterState {
    public int priority = -1;
    public int threshold = Integer.MAX_VALUE;
    public boolean flag = false;

    public void reset() {
        priority = -1;
        threshold = Integer.MAX_VALUE;
        flag = false;
    }
}
