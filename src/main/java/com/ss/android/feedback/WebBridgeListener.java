/*
 * Callback contract with hooks for page start, page finish, and a call named by a method string
 * with a params string.
 */
package com.ss.android.feedback;

public interface WebBridgeListener {
    void onPageStart();

    void onPageFinish();

    void onJsCall(String method, String params);
}
