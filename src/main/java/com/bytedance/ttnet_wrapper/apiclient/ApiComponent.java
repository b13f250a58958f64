/*
 * Declares a single availability check that implementers answer through isAvailable.
 */
package com.bytedance.ttnet_wrapper.apiclient;

public interface ApiComponent {

    boolean isAvailable();

}
