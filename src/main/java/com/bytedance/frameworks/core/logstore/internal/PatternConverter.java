/*
 * Base for one link in a singly linked chain of converters: a subclass turns an event into text
 * through convert, and format then pads or cuts that text using the min width, max width and
 * alignment copied from a LogFilterState.
 */
package com.bytedance.frameworks.core.logstore.internal;

import com.bytedance.frameworks.core.logstore.internal.entity.LogFilterState;
import com.bytedance.frameworks.core.logstore.internal.entity.LoggingEvent;

public abstract class PatternConverter {
    /**
     * Index i holds 2^i spaces (1, 2, 4, 8, 16, 32), which spacePad combines by binary digits.
     */
    static String[] SPACES = new String[]{" ", "  ", "    ", "        ", "                ",
            "                                "};
    /**
     * The defaults -1 and Integer.MAX_VALUE mean no padding and no truncation.
     */
    int min = -1;
    int max = Integer.MAX_VALUE;
    boolean leftAlign = false;
    public PatternConverter next;
    protected PatternConverter() {

    }

    protected PatternConverter(LogFilterState fs) {
        min = fs.priority;
        max = fs.threshold;
        leftAlign = fs.flag;
    }

    public void format(StringBuffer sbuf, LoggingEvent e) {
        String s = convert(e);
        // A null conversion emits no text but still pads to the min width.
        if (s == null) {
            if (0 < min)
                spacePad(sbuf, min);
            return;
        }
        int len = s.length();
        if (len > max) {
            // Truncation keeps the last max characters: with max 3, "abcdef" becomes "def".
            sbuf.append(s.substring(len - max));
        } else if (len < min) {
            if (leftAlign) {
                sbuf.append(s);
                spacePad(sbuf, min - len);
            } else {
                spacePad(sbuf, min - len);
                sbuf.append(s);
            }
        } else {
            sbuf.append(s);
        }
    }

    /**
     * 追加空格
     */
    public void spacePad(StringBuffer sbuf, int length) {
        // Whole 32-space blocks go first, then the set bits pick smaller blocks: 45 appends 32,
        // then 8, 4 and 1, since 13 is binary 1101.
        for (; length >= 32; length -= 32) {
            sbuf.append(SPACES[5]);
        }
        for (int i = 4; i >= 0; i--) {
            if ((length & (1 << i)) != 0) {
                sbuf.append(SPACES[i]);
            }
        }
    }

    protected abstract String convert(LoggingEvent event);
}
