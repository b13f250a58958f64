package com.bytedance.ttnet_wrapper.apiclient.callback;

import java.util.List;

/**
 * Gives the network library its API host and hears when the library's host list changes.
 */
public interface ApiHostListener {

    /**
     * The host the network library sends API requests to.
     */
    String getHost();

    void onHostsChanged(List<String> hosts);
}
