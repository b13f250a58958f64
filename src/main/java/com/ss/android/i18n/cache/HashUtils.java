/*
 * Turns strings into lowercase hexadecimal MD5 or SHA-1 digests of their UTF-8 bytes. Both digest
 * methods return null for null or empty input and on any exception, and both use toHex for the
 * encoding.
 */
package com.ss.android.i18n.cache;

import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * hash类型
 * 包含：md5, sha1
 */
public class HashUtils {
    public static String md5Hex(String input) {
        try {
            if (input == null || input.length() == 0)
                return null;
            MessageDigest finalDigest = null;
            finalDigest = MessageDigest.getInstance("MD5");
            if (finalDigest == null)
                return null;
            byte[] source = input.getBytes("UTF-8");
            finalDigest.update(source);
            // MD5 gives 16 bytes, so the hex result has 32 characters.
            byte[] bytes = finalDigest.digest();
            if (bytes != null && bytes.length >= 1) {
                return toHex(bytes, 0, bytes.length);
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Each byte becomes two characters, high nibble first; the bounds are checked before any
     * output is built.
     */
    public static String toHex(byte[] bytes, int start, int len) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        }
        if (start < 0 || start + len > bytes.length) {
            throw new IndexOutOfBoundsException();
        }

        char out[] = new char[len * 2];
        int i;
        for (i = 0; i < len; i++) {
            // Masking with 0xff makes a byte unsigned: -1 becomes 255, giving "ff"; 0xAB becomes
            // 171, so 171>>4=10 gives 'a' and 171&0xf=11 gives 'b'.
            int upper = bytes[i + start] & 0xff;
            out[2 * i] = HEX_CHARS[upper >> 4];
            out[2 * i + 1] = HEX_CHARS[upper & 0xf];
        }
        return new String(out, 0, out.length);
    }

    static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    /**
     * 计算 SHA1 值
     *
     *
     * @param text 输入字符串
     * @return null 或 SHA1 值
     */
    public static String sha1Hex(String text) {

        try {

            if (TextUtils.isEmpty(text)) {
                return null;
            }

            MessageDigest finalDigest = MessageDigest.getInstance("SHA-1");
            if (finalDigest == null)
                return null;
            byte[] source = text.getBytes("UTF-8");
            finalDigest.update(source);
            // SHA-1 gives 20 bytes, so the hex result has 40 characters.
            byte[] bytes = finalDigest.digest();
            if (bytes != null && bytes.length >= 1) {
                return toHex(bytes, 0, bytes.length);
            }
        } catch (Exception e) {

        }
        return null;
    }
}
