/*
 * Callback that decides whether a given string is accepted.
 */
package com.ss.android.application.app.protector.callback;

public interface StringFilter {
    boolean accept(final String str);
}
