/*
 * Callback that receives a single String result through onResult.
 */
package com.ss.android.utils.callback;

public interface StringCallback {
    void onResult(String str);
}
