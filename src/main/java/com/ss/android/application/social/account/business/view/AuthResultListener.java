/*
 * Contract for reporting whether an authorization connected a platform, given by its integer code.
 */
package com.ss.android.application.social.account.business.view;

/**
 * Authentication result listener
 */
public interface AuthResultListener {
    void onResult(boolean connected, int platform);
}
