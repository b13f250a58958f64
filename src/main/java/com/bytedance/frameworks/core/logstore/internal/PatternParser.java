/*
 * Turns a pattern string into a linked chain of PatternConverter objects with a small state
 * machine that reads one character at a time. Plain text collects into currentLiteral and becomes
 * a LiteralConverter, "%%" and "%n" become a percent sign and the line separator, and "%" starts a
 * conversion whose width spec goes into fieldSpec. For example "%-10m%n" yields a message
 * converter left-aligned to at least 10 characters, then a literal line separator.
 */
package com.bytedance.frameworks.core.logstore.internal;

import com.bytedance.frameworks.core.logstore.internal.entity.LogFilterState;
import com.bytedance.frameworks.core.logstore.internal.entity.LoggingEvent;
import com.bytedance.frameworks.core.logstore.internal.format.MessageFormatter;

public class PatternParser {
    /**
     * 0 reads literal text, 1 follows a '%', 4 reads the min width, 3 follows a '.', 5 reads the
     * max width.
     */
    protected int state;
    /**
     * Holds plain text and also the raw characters of a conversion being read, so an unknown
     * conversion can be written out as literal text.
     */
    protected StringBuffer currentLiteral = new StringBuffer(32);
    protected int position;
    protected int length;
    protected String pattern;
    /**
     * priority receives the min width, threshold the max width and flag the left alignment of the
     * conversion being read.
     */
    protected LogFilterState fieldSpec = new LogFilterState();
    /**
     * tail points at the last converter so appending stays constant time; head is what parse
     * returns.
     */
    PatternConverter tail;
    PatternConverter head;
    public PatternParser(String pattern) {
        this.pattern = pattern;
        length = pattern.length();
        state = 0;
    }
    private void appendConverter(PatternConverter pc) {
        if (head == null) {
            head = tail = pc;
        } else {
            tail.next = pc;
            tail = pc;
        }
    }

    public PatternConverter parse() {
        char c;
        position = 0;
        while (position < length) {
            c = pattern.charAt(position++);
            switch (state) {
                case 0:
                    // A final character, even a '%', is kept as literal text because nothing
                    // follows it to inspect.
                    if (position == length) {
                        currentLiteral.append(c);
                        continue;
                    }
                    if (c == '%') {
                        switch (pattern.charAt(position)) {
                            case '%':
                                currentLiteral.append(c);
                                position++;
                                break;
                            case 'n':
                                currentLiteral.append(PatternLayout.LINE_SEPARATOR);
                                position++;
                                break;
                            // The character after '%' is not consumed here; state 1 reads it on
                            // the next pass.
                            default:
                                if (currentLiteral.length() != 0) {
                                    appendConverter(new LiteralConverter(currentLiteral.toString()));
                                }
                                currentLiteral.setLength(0);
                                currentLiteral.append(c);
                                state = 1;
                                fieldSpec.reset();
                        }
                    } else {
                        currentLiteral.append(c);
                    }
                    continue;
                case 1:
                    // Conversion characters are still recorded so that an unknown conversion can
                    // be emitted verbatim.
                    currentLiteral.append(c);
                    switch (c) {
                        case '-':
                            fieldSpec.flag = true;
                            break;
                        case '.':
                            state = 3;
                            break;
                        default:
                            if (c >= '0' && c <= '9') {
                                fieldSpec.priority = c - '0';
                                state = 4;
                            } else {
                                addConverter((char) c);
                            }
                    }
                    continue;
                case 4:
                    currentLiteral.append(c);
                    if (c >= '0' && c <= '9') {
                        // Each further digit grows the width: "%12m" gives 1, then 1 * 10 + 2 =
                        // 12.
                        fieldSpec.priority = fieldSpec.priority * 10 + (c - '0');
                    } else if (c == '.') {
                        state = 3;
                    } else {
                        addConverter((char) c);
                    }
                    continue;
                case 3:
                    currentLiteral.append(c);
                    if (c >= '0' && c <= '9') {
                        fieldSpec.threshold = c - '0';
                        state = 5;
                    } else {
                        // A '.' without a digit ends the conversion, and its characters stay in
                        // currentLiteral as ordinary text.
                        state = 0;
                    }
                    continue;
                case 5:
                    currentLiteral.append(c);
                    if (c >= '0' && c <= '9') {
                        fieldSpec.threshold = fieldSpec.threshold * 10 + (c - '0');
                    } else {
                        addConverter((char) c);
                        state = 0;
                    }
                    continue;
            }
        }
        // Flushes text left after the last conversion, such as the line separator from a trailing
        // "%n".
        if (currentLiteral.length() != 0) {
            appendConverter(new LiteralConverter(currentLiteral.toString()));
        }
        return head;
    }

    /**
     * 'm' becomes a message converter carrying the current width spec; any other letter becomes a
     * literal of the raw text read, so "%x" prints as "%x".
     */
    protected void addConverter(char c) {
        PatternConverter pc;
        switch (c) {
            case 'm':
                pc = new EventConverter(fieldSpec, 2004);
                currentLiteral.setLength(0);
                break;
            default:
                pc = new LiteralConverter(currentLiteral.toString());
                currentLiteral.setLength(0);
                break;
        }
        addConverter(pc);
    }
    protected void addConverter(PatternConverter pc) {
        currentLiteral.setLength(0);
        appendConverter(pc);
        state = 0;
        // Resetting is harmless for the converter just added, because its constructor already
        // copied the values into its own fields.
        fieldSpec.reset();
    }

    /**
     * Overriding format appends the text directly and skips padding and truncation.
     */
    private static class LiteralConverter extends PatternConverter {
        private String literal;
        LiteralConverter(String value) {
            this.literal = value;
        }
        @Override
        public final void format(StringBuffer sbuf, LoggingEvent e) {
            sbuf.append(literal);
        }
        @Override
        public String convert(LoggingEvent event) {
            return literal;
        }
    }

    /**
     * Converts an event by conversion code: 2000 gives the event's time stamp minus
     * LoggingEvent.getStartTime(), 2001 the thread name, 2004 the rendered message, and any other
     * code null.
     */
    private static class EventConverter extends PatternConverter {
        MessageFormatter formatter;
        int conversion;
        EventConverter(LogFilterState fs, int conversion) {
            super(fs);
            this.conversion = conversion;
        }
        @Override
        public String convert(LoggingEvent event) {
            switch (conversion) {
                case 2000:
                    return Long.toString(event.timeStamp - LoggingEvent.getStartTime());
                case 2001:
                    return event.getThreadName();
                case 2004:
                    if (formatter == null)
                        return event.getRenderedMessage();
                    // With a formatter set, carriage returns and line feeds are stripped from the
                    // formatted message so it stays on one line.
                    return formatter.format(event.getRenderedMessage()).replaceAll("\r|\n", "");
                default:
                    return null;
            }
        }
    }
}
