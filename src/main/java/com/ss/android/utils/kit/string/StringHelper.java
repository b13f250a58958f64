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
            // UTF-8 fixes the bytes, so the same text gives the same hash on every device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // This writes two hex digits per byte, high nibble first. The & 0xf masks the sign
                // bits a negative byte carries into the shift; byte -1 (0xff) gives "ff", not
                // "ffffffff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** MD5 of the file's bytes as 32 lower-case hex digits; null when it can't be read. */
    public static String getFileMd5(java.io.File file) {
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            // The file is read in 8 KB chunks, so a large file is never held in memory whole.
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder(32);
            for (byte b : md.digest()) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (java.io.IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * These four names all return hash(s), so their keys are interchangeable.
     */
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
