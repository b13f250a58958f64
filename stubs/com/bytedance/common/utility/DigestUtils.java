// Stand-in for the outside com.bytedance.common.utility.DigestUtils: MD5 digest and hex encoding.
package com.bytedance.common.utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Lower-case hex of the bytes; null for null. */
    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int k = 0; k < bytes.length; k++) {
            out[2 * k] = HEX[(bytes[k] >> 4) & 0xf];
            out[2 * k + 1] = HEX[bytes[k] & 0xf];
        }
        return new String(out);
    }

    /** Lower-case hex MD5 of the bytes; null for null. */
    public static String digest(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return encode(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
