/*
 * Decodes a Base64 string and decrypts it with RSA and PKCS#1 padding using the embedded public
 * key, returning the plaintext bytes as a String in the platform default charset. The key is
 * parsed again on every call, and every failure reaches the caller as a Throwable.
 */
package com.bytedance.ttnet.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaDecryptor {
    /**
     * Base64 text of an X.509-encoded RSA public key, in the form that X509EncodedKeySpec expects.
     */
    private static String HSPublicKey="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQwuhlG2hSvAH1pxaCawFQTHQPEa+MLm0muwhkPd6hCTxmodQOCTbwWzaZazk8GDtV4AwBAM8jIeHP7z9bYxmZeT/lKjgvbplEWURevOQ4O6rYahjL8i4vyf431ocW+POx+kQbJ8Tr4EAuqjEUmP2nw6WUQ6/hMjQv/CS6SfqpEQIDAQAB";

    public static String decrypt(String data) throws Throwable {
        byte[] keyBytes = Base64.decode(HSPublicKey, Base64.DEFAULT);
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        // The input must be Base64 of a single RSA block; doFinal throws for data that is too long
        // or badly padded.
        byte[] byteData = Base64.decode(data, Base64.DEFAULT);
        return new String(cipher.doFinal(byteData));
    }
}
