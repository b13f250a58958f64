package com.ss.android.ad.splash.core.model;

/**
 * Share data a splash ad carries; SplashAdInfo only holds it.
 */
public class ShareAdInfo {
}
