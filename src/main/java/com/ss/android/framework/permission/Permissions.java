/*
 * Outcomes read by PermissionCallback.dispatchResult; NOT_FOUND also ends in onDenied.
 */
package com.ss.android.framework.permission;

enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND
}
