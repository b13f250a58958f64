/*
 * Contract for turning one message string into its formatted form.
 */
package com.bytedance.frameworks.core.logstore.internal.format;

public interface MessageFormatter {
    String format(String msg);
}
