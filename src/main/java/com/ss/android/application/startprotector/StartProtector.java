package com.ss.android.application.startprotector;

import android.app.Application;
import android.os.SystemClock;
import android.util.Log;

import com.ss.android.application.app.protector.util.ProtectorLog;
import com.ss.android.application.startprotector.record.CrashRecord;
import com.ss.android.application.startprotector.record.CrashRecordDao;
import com.ss.android.application.startprotector.record.CrashRecordDatabase;

/**
 * Records the crashes of the program's start (the first seconds after install) in the crash-record
 * store, counting repeats of one error, then hands each crash on to the handler that was there.
 */
public class StartProtector implements Thread.UncaughtExceptionHandler {
    /**
     * Crashes count from install for 10 s. Installed at 5000 ms elapsed, a crash at 15000 counts
     * and one at 15001 does not.
     */
    private static final long STARTUP_WINDOW_MS = 10000L;
    private static final StartProtector INSTANCE = new StartProtector();
    private Thread.UncaughtExceptionHandler previous;
    /**
     * -1 means not installed yet; install checks it so it runs only once.
     */
    private long installTime = -1L;
    private volatile boolean started;

    public static StartProtector getInstance() {
        return INSTANCE;
    }

    public synchronized void install(Application application) {
        // A second install keeps the first time and handler. Taking this object as previous would
        // make the handler pass crashes to itself.
        if (installTime >= 0L) {
            return;
        }
        // elapsedRealtime keeps counting through sleep and does not move when the wall clock is
        // changed.
        installTime = SystemClock.elapsedRealtime();
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /** The main page is in the foreground: later crashes are no longer start crashes. */
    public void markStarted() {
        started = true;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // After markStarted, or once the window is over, crashes pass straight on without being
        // recorded.
        if (!started && SystemClock.elapsedRealtime() - installTime <= STARTUP_WINDOW_MS) {
            try {
                record(e);
            } catch (Throwable ignored) {
                // the store itself failed: the crash still goes on to the previous handler
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }

    private void record(Throwable e) {
        // The record is keyed by the exception's class and message, so the same error matches
        // across runs.
        String message = String.valueOf(e);
        CrashRecordDao dao = CrashRecordDatabase.Companion.getInstance().getCrashRecordDao();
        int count = 0;
        // If several stored records share the message, the last one listed gives the count.
        for (CrashRecord old : dao.getRecords()) {
            if (old.getErrorMsg().equals(message)) {
                count = old.getRetryCount();
            }
        }
        CrashRecord record = new CrashRecord(message, Log.getStackTraceString(e));
        // Each crash adds a new row. An error stored with count 2 gets a new row with count 3.
        record.setRetryCount(count + 1);
        dao.insert(record);
        ProtectorLog.error("start crash " + (count + 1) + ": " + message);
    }
}
