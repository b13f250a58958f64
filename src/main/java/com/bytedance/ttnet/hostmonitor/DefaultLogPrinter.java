package com.bytedance.ttnet.hostmonitor;

import android.util.Log;

/**
 * Prints the host monitor's log lines through android.util.Log.
 */
public class DefaultLogPrinter implements Logger.LogPrinter {

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * With a throwable, Log.e prints its stack trace after the message.
     */
    @Override
    public void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
