/*
 * Renders a LoggingEvent to text by walking the converter chain that PatternParser builds from a
 * pattern, appending each converter's output into one StringBuffer kept across calls; a null
 * pattern falls back to "%m%n", the message followed by the line separator.
 */
package com.bytedance.frameworks.core.logstore.internal;

import com.bytedance.frameworks.core.logstore.internal.entity.LoggingEvent;

public class PatternLayout {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    protected final int initialCapacity = 256;
    protected final int maxCapacity = 1024;
    private PatternParser parser;
    private StringBuffer buffer = new StringBuffer(initialCapacity);
    private PatternConverter head;

    public PatternLayout(String pattern) {
        if (pattern == null) {
            pattern = "%m%n";
        }
        this.head = createParser(pattern).parse();
    }
    public PatternLayout() {
        this("%m%n");
    }
    protected PatternParser createParser(String pattern) {
        parser = new PatternParser(pattern);
        return parser;
    }
    public String format(LoggingEvent event) {
        // A buffer grown past 1024 characters by a long message is replaced, so its large capacity
        // is not kept; otherwise only its length is reset and the storage reused.
        if (buffer.capacity() > maxCapacity) {
            buffer = new StringBuffer(initialCapacity);
        } else {
            buffer.setLength(0);
        }

        PatternConverter c = head;

        while (c != null) {
            c.format(buffer, event);
            c = c.next;
        }

        return buffer.toString();
    }
}
