/*
 * Throws NullPointerException for a null reference and otherwise returns the reference unchanged
 * for inline use.
 */
package com.ss.android.i18n.cache;

public final class Preconditions {
    public static <T> T checkNotNull(T ref) {
        return checkNotNull(ref, "ref is null!!!");
    }

    //检查非空值并设置错误值
    public static <T> T checkNotNull(T ref, String errorMessage) {
        if (ref == null) {
            throw new NullPointerException(errorMessage);
        }
        return ref;
    }
}
