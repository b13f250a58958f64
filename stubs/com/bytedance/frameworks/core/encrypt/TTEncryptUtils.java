// Stand-in for the outside native payload cipher (not served): its transform here is a plain reversible one, each byte XOR 0x5A (applied again, it gives the bytes back).
package com.bytedance.frameworks.core.encrypt;

public class TTEncryptUtils {

    private static final int KEY = 0x5A;

    /** The first length bytes of data, each XOR 0x5A; null for no data. */
    public static byte[] encrypt(byte[] data, int length) {
        if (data == null) {
            return null;
        }
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (data[i] ^ KEY);
        }
        return out;
    }
}
