/*
 * Declares three boolean state checks and two accessors returning untyped connection data.
 */
package com.bytedance.ttnet_wrapper.apiclient;

public interface ConnectionInfo {

    boolean isReady();
    boolean isActive();
    boolean isEnabled();

    Object getPayload();
    Object getExtraData();

}
