package com.fensanor.sdk.core.auth;

/**
 * The sign-in client's callback that the login module hands to FlagHolder.setListener; it declares
 * no member of its own.
 */
public interface PrefKey {
}
