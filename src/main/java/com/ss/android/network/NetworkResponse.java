package com.ss.android.network;

/**
 * A resource a detail page's host fetched for its web view (DetailWebListener.getNetworkResource).
 */
public class NetworkResponse {
}
