package com.ss.android.utils.kit.string;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns urls and ids into fixed-length keys (MD5, lower-case hex) for file names, caches and tags.
 */
public class StringHelper {

    private StringHelper() {
    }

    /** MD5 of the text as 32 lower-case hex digits; null for null. */
    public static String hash(String s) {
        if (s == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String encode(String s) {
        return hash(s);
    }

    public static String hashKey(String s) {
        return hash(s);
    }

    public static String toFileName(String url) {
        return hash(url);
    }

    public static String toCacheKey(String url) {
        return hash(url);
    }
}
