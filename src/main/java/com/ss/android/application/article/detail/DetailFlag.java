/*
 * Pairs an enabled flag with a time, both set by the constructor.
 */
package com.ss.android.application.article.detail;

public class DetailFlag {
    public boolean enabled = false;
    public long flagTime = 0L;

    public DetailFlag(long time, boolean enabled) {
        this.enabled = enabled;
        this.flagTime = time;
    }
}
