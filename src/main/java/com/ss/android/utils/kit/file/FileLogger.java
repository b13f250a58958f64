package com.ss.android.utils.kit.file;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends time-stamped lines to a log file in the app's files folder (files/logs/app.log), for
 * tracing what happened to a notification after the fact. The file is started afresh once it
 * passes 512 KB.
 */
public class FileLogger {

    static final String DIR = "logs";
    static final String FILE = "app.log";
    private static final long MAX_SIZE = 512 * 1024;

    private FileLogger() {
    }

    /**
     * The class-wide lock keeps lines from different threads in this process from interleaving.
     */
    public static synchronized void write(Context context, String msg) {
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, FILE);
        // Once the file reaches 512 KB (524288 bytes), the writer truncates it, so it restarts
        // with this line. A missing file has length 0 and is appended to.
        boolean append = file.length() < MAX_SIZE;
        // Locale.US keeps the digits ASCII whatever the device language is.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter w = new FileWriter(file, append)) {
            w.write(time + " " + msg + "\n");
        } catch (IOException ignored) {
            // logging never fails the caller
        }
    }

    public static void log(Context context, String msg) {
        write(context, msg);
    }
}
