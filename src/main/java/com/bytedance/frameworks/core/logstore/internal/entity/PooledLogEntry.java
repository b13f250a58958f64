/*
 * Mutable log record of level, tag and text, reused through a static free list capped at 50
 * entries and rendered as a time-stamped line with a level letter.
 */
package com.bytedance.frameworks.core.logstore.internal.entity;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PooledLogEntry   {

    public int level;
    public String tag;
    public String msg;
    private static final Object POOL_LOCK = new Object();
    /**
     * Links this entry to the next free one while it sits in the pool; sPool is the head of that
     * list.
     */
    private PooledLogEntry next;
    private static PooledLogEntry sPool;
    private static int poolSize = 0;
    private static final int MAX_POOL_SIZE = 50;
    static private SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public void recycle() {
        level = 0;
        tag = null;
        msg = null;
        synchronized (POOL_LOCK) {
            // Once 50 entries are pooled, further recycled entries are not linked and are left to
            // the garbage collector.
            if (poolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                poolSize++;
            }
        }
    }

    public String toString() {
        // The time shown is when toString runs, not when the entry was filled.
        String nowTime = DATE_FORMAT.format(new Date(System.currentTimeMillis()));
        return nowTime + "   " + levelPrefix(level) + tag + ": " + msg;
    }

    public static String levelPrefix(int level) {
        // Any level outside the six Log constants, such as 0 after recycle, yields an empty
        // prefix.
        String head = "";
        switch (level) {
            case Log.VERBOSE:
                head = "V/";
                break;
            case Log.ASSERT:
                head = "A/";
                break;
            case Log.DEBUG:
                head = "D/";
                break;
            case Log.ERROR:
                head = "E/";
                break;
            case Log.INFO:
                head = "I/";
                break;
            case Log.WARN:
                head = "W/";
                break;
        }
        return head;
    }
}
