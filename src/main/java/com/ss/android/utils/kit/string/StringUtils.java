package com.ss.android.utils.kit.string;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * String helpers shared by the whole app: emptiness and equality checks, e-mail check, query
 * parameters, media timers and the flat string form of a string map.
 */
public class StringUtils {

    /**
     * The local part allows letters, digits and ._%+-. Domain labels start and end with a letter
     * or digit, and the last label is two or more letters. So a.b@x-y.com matches and a@-x.com
     * does not.
     */
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9](?:[A-Za-z0-9\\-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9\\-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}$");

    private StringUtils() {
    }

    /** Null and zero length both count as empty; whitespace does not. */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True when the text holds something besides whitespace. */
    public static boolean isValideString(CharSequence s) {
        return s != null && s.toString().trim().length() > 0;
    }

    public static boolean isValidEmail(CharSequence email) {
        return !isEmpty(email) && EMAIL.matcher(email).matches();
    }

    /** The query parameter of the uri, or null when the uri is null, opaque or lacks it. */
    public static String getParameterString(Uri uri, String name) {
        // getQueryParameter throws on opaque uris such as mailto:, so those return null first.
        if (uri == null || isEmpty(name) || uri.isOpaque()) {
            return null;
        }
        return uri.getQueryParameter(name);
    }

    public static long string2Long(String s, long defaultValue) {
        if (isEmpty(s)) {
            return defaultValue;
        }
        try {
            // Surrounding whitespace is trimmed, so " 7 " gives 7. Decimals, other text and values
            // beyond the long range give defaultValue.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** "m:ss", or "h:mm:ss" from one hour on; negative input counts as zero. */
    public static String secondsToTimer(double seconds) {
        // Fractions are cut off, so 59.9 gives "00:59". NaN also counts as zero.
        long total = seconds > 0 ? (long) seconds : 0;
        long h = total / 3600;
        long m = (total % 3600) / 60;
        long s = total % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        // Below an hour the minutes get two digits: 125 s gives "02:05", while 3725 s gives
        // "1:02:05".
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String milliSecondsToTimer(long millis) {
        // Integer division drops the sub-second part, so 1999 ms gives "00:01".
        return secondsToTimer(millis / 1000);
    }

    /** Joins the entries as key{pairSep}value, separated by entrySep, in the map's order. */
    public static String join(Map<String, String> map, String entrySep, String pairSep) {
        // Both a null map and an empty one give "". A null key or value shows as the text "null".
        StringBuilder sb = new StringBuilder();
        if (map == null) {
            return "";
        }
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append(entrySep);
            }
            sb.append(e.getKey()).append(pairSep).append(e.getValue());
        }
        return sb.toString();
    }

    /** The map as a JSON object string; stringToMap reads it back. */
    public static String mapToString(Map<String, String> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                try {
                    // A null value removes the key instead, so that entry is absent after
                    // stringToMap.
                    json.put(e.getKey(), e.getValue());
                } catch (JSONException ignored) {
                    // a null key is skipped
                }
            }
        }
        return json.toString();
    }

    /** Puts the entries of a mapToString string into out; a malformed string adds nothing. */
    public static void stringToMap(String s, Map<String, String> out) {
        if (isEmpty(s) || out == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(s);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into their text, so a hand-written number
                // reads back as a string.
                out.put(key, json.optString(key));
            }
        } catch (JSONException ignored) {
            // nothing stored
        }
    }
}
