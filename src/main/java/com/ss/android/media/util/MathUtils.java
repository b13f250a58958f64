package com.ss.android.media.util;

public class MathUtils {
    /** Rounds a measured float size up to whole pixels. */
    public static int toInt(float value) {
        // 12.1 gives 13. Negative values move toward zero: -1.5 gives -1.
        return (int) Math.ceil(value);
    }
}
