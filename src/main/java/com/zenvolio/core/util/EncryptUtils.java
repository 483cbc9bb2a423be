/*
 * Encrypts and decrypts byte arrays with AES in ECB mode and PKCS5 padding. Both directions derive
 * the same 16-byte key from a text through keyOf, so two key texts whose first 16 UTF-8 bytes
 * match give the same key.
 */
package com.zenvolio.core.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a text key cut or zero-padded to 16 bytes.
 */
public class EncryptUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static SecretKeySpec keyOf(String key) {
        // The UTF-8 bytes are cut or zero-padded to exactly 16, so the key is always AES-128; for
        // example, a 20-byte text keeps only its first 16 bytes.
        byte[] raw = Arrays.copyOf((key == null ? "" : key).getBytes(UTF8), 16);
        return new SecretKeySpec(raw, "AES");
    }

    public static byte[] encrypt(byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Security exceptions are rethrown unchecked, so callers of encrypt need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unlike encrypt, this passes GeneralSecurityException on to the caller, including failures
     * from doFinal when the key or data do not match.
     */
    public static byte[] decrypt(byte[] data, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
        return cipher.doFinal(data);
    }
}
