// Stand-in for the outside native payload cipher (not served): it cannot encrypt here and gives no bytes.
package com.bytedance.frameworks.core.encrypt;

public class TTEncryptUtils {

    /** Null: the native cipher is not available, so callers treat the upload as failed. */
    public static byte[] encrypt(byte[] data, int length) {
        return null;
    }
}
