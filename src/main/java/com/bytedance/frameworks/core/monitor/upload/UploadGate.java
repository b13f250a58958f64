/*
 * Consulted by MonitorReporter.canUpload: isBlocked first, then isAllowed with data.
 */
package com.bytedance.frameworks.core.monitor.upload;

@SuppressWarnings("unused")
public abstract interface UploadGate {
    boolean isBlocked();

    boolean isAllowed(String subType);
}
