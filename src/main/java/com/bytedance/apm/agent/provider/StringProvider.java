/*
 * Supplies a string value on demand through its single method.
 */
package com.bytedance.apm.agent.provider;

public interface StringProvider {
    String getValue();
}
