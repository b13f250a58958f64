package com.bytedance.frameworks.core.logstore;

import com.bytedance.frameworks.core.logstore.internal.PatternLayout;
import com.bytedance.frameworks.core.logstore.internal.appender.FileAppender;
import com.bytedance.frameworks.core.logstore.internal.entity.LoggingEvent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A file appender that starts a new file for each period of its date pattern: when an event
 * arrives in a new period, the current file is renamed to "name.period" and a fresh one is
 * begun. Only the newest keepCount rolled files are kept; each one deleted is reported to the
 * listener.
 */
public class RollingFileAppender extends FileAppender {

    private final SimpleDateFormat periodFormat;
    private String period;
    private int keepCount = 5;
    private LogStoreListener listener;

    public RollingFileAppender(PatternLayout layout, String filename, String datePattern) throws IOException {
        super(layout, filename, true);
        // Locale.US keeps period suffixes in the same digits and names whatever the device locale.
        this.periodFormat = new SimpleDateFormat(datePattern, Locale.US);
        File file = new File(filename);
        // An existing file's period comes from its last change, so a file left from an earlier
        // period rolls on the first write.
        this.period = periodFormat.format(new Date(file.exists() ? file.lastModified() : System.currentTimeMillis()));
    }

    public void setListener(LogStoreListener listener) {
        this.listener = listener;
    }

    public void setKeepCount(int keepCount) {
        this.keepCount = keepCount;
    }

    @Override
    public void write(LoggingEvent event) {
        String now = periodFormat.format(new Date());
        // Periods are compared as text: with "yyyy-MM-dd", the first write of a new day rolls the
        // file to "name.<previous day>".
        if (fileName != null && !now.equals(period)) {
            roll(now);
        }
        super.write(event);
    }

    private void roll(String newPeriod) {
        String name = fileName;
        // Buffered lines are flushed first so they land in the file being rolled, not in the new
        // one.
        flushBuffer();
        File current = new File(name);
        if (current.exists()) {
            current.renameTo(new File(name + "." + period));
        }
        period = newPeriod;
        // Reopens the same name with the same settings, giving a fresh file after the rename.
        setFile(name, appendMode, bufferSize);
        deleteOldFiles(current);
    }

    private void deleteOldFiles(File current) {
        File dir = current.getAbsoluteFile().getParentFile();
        // Rolled files are name + "." + period; the "_buffer.cache" files share the prefix and are
        // left out.
        final String prefix = current.getName() + ".";
        String[] names = dir == null ? null : dir.list();
        if (names == null) {
            return;
        }
        List<String> rolled = new ArrayList<>();
        for (String n : names) {
            if (n.startsWith(prefix) && !n.endsWith("_buffer.cache")) {
                rolled.add(n);
            }
        }
        // the period suffix sorts in time order for patterns that go from years down to minutes
        Collections.sort(rolled);
        // Oldest first after sorting: with keepCount 5 and 7 rolled files, the first 2 go. None go
        // when keepCount is at least the count.
        for (int k = 0; k < rolled.size() - keepCount; k++) {
            File old = new File(dir, rolled.get(k));
            // The listener hears only of files actually deleted.
            if (old.delete() && listener != null) {
                listener.onFileDeleted(dir.getAbsolutePath(), old.getAbsolutePath());
            }
        }
    }
}
