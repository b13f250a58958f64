/*
 * Holds one scheduled guide: how long it shows, when it was shown, when that showing expires, the
 * action that displays it, and a key used to match items.
 */
package com.ss.android.application.app.guide;

/**
 * 本类的对象可以进入GuideScheduler调度显示
 */
public class GuideItem {

    private long durationMs = 8000;
    private long showTime;
    private long expireTime;
    private Runnable action;

    private static int instanceCount = 0;

    private String key;  // 设置每一个guide独一无二的标志

    public GuideItem() {
        instanceCount++;
        // The key is the default toString(), which includes an identity hash unless a subclass
        // overrides it.
        this.key = toString();
    }

    public void setDuration(long duration) {
        this.durationMs = duration;
    }

    public long getDuration() {
        return this.durationMs;
    }

    /**
     * The expiry is fixed at this moment, so setDuration must come first: a duration of 8000 and a
     * show time of 100 give an expire time of 8100.
     */
    public void setShowTime(long showTime) {
        this.showTime = showTime;
        this.expireTime = this.showTime + durationMs;
    }

    public long getShowTime() {
        return this.showTime;
    }

    public long getExpireTime() {
        return this.expireTime;
    }

    public void setAction(Runnable action) {
        this.action = action;
    }

    public Runnable getAction() { return this.action; }

    public String getKey() { return key; }

}
