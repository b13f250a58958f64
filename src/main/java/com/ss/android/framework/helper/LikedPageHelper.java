package com.ss.android.framework.helper;

import android.os.SystemClock;

/**
 * The stay of a list page (liked, history): started when the page makes its helper, ended by
 * release(), which a page calls once as it is destroyed.
 */
public class LikedPageHelper {
    private final long startTime = SystemClock.elapsedRealtime();
    /**
     * -1 marks the stay as not yet ended; release() sets it once, so later calls keep the first
     * length.
     */
    private long stayTime = -1;

    public void release() {
        if (stayTime < 0) {
            stayTime = SystemClock.elapsedRealtime() - startTime;
        }
    }
}
