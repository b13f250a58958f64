package com.ss.android.ad.util;

/**
 * Text helpers for the fields third-party ad SDKs hand over as CharSequence.
 */
public class AdTextUtils {

    private AdTextUtils() {
    }

    /** The text as a String, or null when there is none. */
    public static String asString(CharSequence text) {
        // A styled CharSequence loses its spans here.
        return text == null ? null : text.toString();
    }
}
