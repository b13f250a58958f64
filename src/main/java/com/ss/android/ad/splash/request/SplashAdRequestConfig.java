package com.ss.android.ad.splash.request;

/**
 * Request settings a host's SplashAdRequester hands to the SDK; the SDK reads none of them yet.
 */
public class SplashAdRequestConfig {
}
