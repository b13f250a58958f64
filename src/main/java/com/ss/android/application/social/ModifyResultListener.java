/*
 * Callback interface with one method, dismissComment.
 */
package com.ss.android.application.social;

public interface ModifyResultListener {
    void dismissComment();
}
