/*
 * Appender that formats each accepted event with its PatternLayout and passes the text to a
 * LogBuffer; setFile creates that buffer with a cache file placed beside the target file, and
 * reopen, flushBuffer and close all act on the current buffer.
 */
package com.bytedance.frameworks.core.logstore.internal.appender;

import com.bytedance.frameworks.core.logstore.internal.PatternLayout;
import com.bytedance.frameworks.core.logstore.internal.entity.LoggingEvent;
import com.bytedance.frameworks.core.logstore.internal.store.LogBuffer;

import java.io.File;
import java.io.IOException;

public class FileAppender extends AbstractAppender {

    protected boolean appendMode = true;
    protected String fileName = null;
    protected int bufferSize = 8 * 1024;

    private LogBuffer buffer;

    /**
     * The layout is stored before setFile runs, because writeEvent relies on it once events
     * arrive.
     */
    public FileAppender(PatternLayout layout, String filename, boolean append) throws IOException {

        this.formatter = layout;

        setFile(filename, append, this.bufferSize);
    }
    /**
     * After close has cleared fileName, reopen does nothing.
     */
    public void reopen() {
        if (fileName != null) {
            setFile(fileName, appendMode, bufferSize);
        }
    }
    protected void writeEvent(LoggingEvent event) {
        String message = formatter.format(event);
        buffer.write(message);
    }
    public synchronized void setFile(String fileName, boolean append, final int bufferSize) {
        this.fileName = fileName;
        this.appendMode = append;
        this.bufferSize = bufferSize;
        File source = new File(fileName);
        // The cache file sits in the target's directory: for /logs/app.log it is
        // /logs/app.log_buffer.cache.
        File backp = new File(source.getParent(), source.getName() + "_buffer.cache");
        // The old buffer is flushed before its reference is replaced by the new one.
        if (this.buffer != null) {
            this.buffer.flush();
        }
        this.buffer = new LogBuffer(backp.getAbsolutePath(), 256, source.getAbsolutePath(), false);
    }

    protected void flushBuffer() {
        if (buffer != null) {
            buffer.flush();
        }
    }
    @Override
    public void write(LoggingEvent event) {
        writeEvent(event);
    }
    @Override
    public void close() {
        // close flushes but keeps the buffer object; clearing fileName is what turns a later
        // reopen into a no-op.
        if (buffer!= null){
            buffer.flush();
        }
        fileName = null;
    }
}
