package com.ss.android.utils.app;

/**
 * HTTP header values (such as the user agent) must be printable ASCII; this makes them so.
 */
public class AsciiUtils {

    private AsciiUtils() {
    }

    /** Each character outside printable ASCII (0x20..0x7E) becomes '?'; null stays null. */
    public static String sanitizeAscii(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            sb.append(c >= 0x20 && c <= 0x7e ? c : '?');
        }
        return sb.toString();
    }
}
