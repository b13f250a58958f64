/*
 * Decrypts Base64 text or raw bytes with a key and IV taken from a CipherConfig. decryptString
 * Base64-decodes with the config's flags, decrypt turns the key and IV strings into 16-byte arrays
 * and runs the configured Cipher transformation in decrypt mode, and the plain bytes become a
 * String in the platform charset. CipherConfig.Builder derives all four settings from one string.
 */
package com.ss.android.utils.app.crypto;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    public static byte[] decrypt(final CipherConfig config, byte[] encryptedText) throws GeneralSecurityException {
        // Both strings pass through toKeyBytes16, so key and IV are always exactly 16 bytes, the
        // AES block size and an AES-128 key length.
        byte[] keyBytes = toKeyBytes16(config.getKey());
        byte[] ivBytes = toKeyBytes16(config.getIv());
        byte[] finalKeyBytes = new byte[16];
        // keyBytes is always 16 bytes here, so all 16 are copied.
        System.arraycopy(keyBytes, 0, finalKeyBytes, 0, keyBytes.length > finalKeyBytes.length ? keyBytes.length : finalKeyBytes.length);
        Cipher cipher = Cipher.getInstance(config.getAlgorithm());

        SecretKeySpec key = new SecretKeySpec(finalKeyBytes, "AES");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBytes));
        return cipher.doFinal(encryptedText);
    }

    private static byte[] toKeyBytes16(String src) {
        // getBytes uses the platform default charset; Arrays.copyOf pads with zero bytes or
        // truncates, so a 10-byte string gains 6 zeros and a 20-byte one keeps its first 16.
        byte[] bytes = src.getBytes();
        if (bytes.length != 16) {
            return Arrays.copyOf(bytes, 16);
        }

        return bytes;
    }

    public static String decryptString(CipherConfig config, String encryptedText) throws GeneralSecurityException {
        byte[] bytes = Base64.decode(encryptedText, config.getFlags());
        bytes = decrypt(config, bytes);
        return new String(bytes);
    }

    public static class CipherConfig {

        private String algorithm;
        private String iv;
        private int flags; // Base64的解码标志
        private String key;

        public CipherConfig(String algorithm, String iv, int flags, String key) {
            this.algorithm = algorithm;
            this.iv = iv;
            this.flags = flags;
            this.key = key;
        }

        public String getAlgorithm() {
            return algorithm;
        }

        public String getIv() {
            return iv;
        }

        public int getFlags() {
            return flags;
        }

        public String getKey() {
            return key;
        }

        public static class Builder {
            private String algorithm;
            private String iv;
            private int flags;
            private String key;

            public Builder(String key) {
                // Defaults are CBC with PKCS5 padding, an IV string equal to the key, and URL-safe
                // Base64 decoding.
                this.algorithm = "AES/CBC/PKCS5Padding";
                this.iv = key;
                this.key = key;
                this.flags = Base64.URL_SAFE;
            }

            public CipherConfig build() {
                return new CipherConfig(algorithm, iv, flags, key);
            }

        }
    }


}
