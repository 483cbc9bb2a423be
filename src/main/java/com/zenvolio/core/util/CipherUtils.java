/*
 * Turns text into link-friendly cipher text and back: encrypt sends the UTF-8 bytes through
 * EncryptUtils.encrypt and then encode, and decrypt undoes those steps with the same key.
 */
package com.zenvolio.core.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Text encryption for passwords and share links: AES (EncryptUtils) in URL-safe Base64.
 */
public class CipherUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String encrypt(String text, String key) throws Exception {
        return encode(EncryptUtils.encrypt(text.getBytes(UTF8), key));
    }

    public static String decrypt(String text, String key) throws Exception {
        // Decoding must use the flags encode used; URL_SAFE reads '-' and '_' where standard
        // Base64 has '+' and '/'.
        byte[] data = Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        return new String(EncryptUtils.decrypt(data, key), UTF8);
    }
}
