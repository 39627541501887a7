/*
 * Encrypts a string to Base64 text and decrypts it back with AES under the fixed KEY. encrypt
 * turns the text into UTF-8 bytes, encrypts them and Base64-encodes the result; decrypt undoes
 * each step in reverse order. Only text made by encrypt, with the same key and transformation,
 * decrypts; other input throws.
 */
package com.belbetro.jianduixiang.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.belbetro.jianduixiang.utils.base64.Base64Decoder;
import com.belbetro.jianduixiang.utils.base64.Base64Encoder;

public class AesCipher {
    /**
     * Sixteen ASCII characters give 16 UTF-8 bytes, which is an AES-128 key length.
     */
    private static final String KEY = "0123456789ABCDEF";
    public static String decrypt(String encrypted) throws Exception {
        byte[] raw = KEY.getBytes("UTF-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // Bare "AES" leaves mode and padding to the provider default; both methods use the same
        // string, so they stay matched.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] cleartextBytes = cipher.doFinal(new Base64Decoder().decode(encrypted));
        return new String(cleartextBytes, "UTF-8");
    }

    public static String encrypt(String cleartextBytes) throws Exception {
        byte[] raw = KEY.getBytes("UTF-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(cleartextBytes.getBytes("UTF-8"));
        return new Base64Encoder().encode(encrypted);
    }
}
