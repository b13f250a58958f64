package com.ss.android.application.social.account.core;

/**
 * Marker interface for the pluggable account services.
 */
public interface AccountService {

}
