/*
 * Holds a parsed error code, message and description; the code starts at 0.
 */
package com.bytedance.sdk.account.oauth;

public class AuthError {
    public int errorCode = 0;

    public String errorMessage;

    public String description;
}
