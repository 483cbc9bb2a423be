package com.zenvolio.stub.server.routes;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password comparison. The app sends passwords in two forms: most screens send
 * CipherUtils.encrypt(loginName + "&FINGER&" + password, key) (AES/ECB/PKCS5 with the text key
 * cut or zero-padded to 16 bytes, URL-safe Base64 without padding: core/util/EncryptUtils and
 * CipherUtils), BusinessRegisterActivity sends the typed password as it is. A stored password
 * is what registration sent; a login matches when it sent the same text, or when both come down
 * to the same typed password. The keys the server shares with the app are a setting:
 * -Dzenvolio.stub.passwordKeys=k1,k2,... (default: the keys the app's screens use).
 */
final class Passwords {

    private static final String MARK = "&FINGER&";

    private static final List<String> KEYS = new ArrayList<String>(Arrays.asList(System.getProperty(
            "zenvolio.stub.passwordKeys",
            "CIPHER_KEY_PLACEHOLDER,YOUR_CIPHER_KEY,YOUR_16_CHAR_KEY,YOUR_PASSWORD_KEY").split(",")));

    private Passwords() {
    }

    static boolean matches(String loginName, String stored, String sent) {
        if (stored == null || sent == null) {
            return false;
        }
        if (stored.equals(sent)) {
            return true;
        }
        return typed(loginName, stored).equals(typed(loginName, sent));
    }

    /** The typed password inside an encrypted one, or the text itself when it is not encrypted. */
    static String typed(String loginName, String text) {
        String prefix = loginName + MARK;
        for (String key : KEYS) {
            String plain = decrypt(text, key.trim());
            if (plain != null && plain.startsWith(prefix)) {
                return plain.substring(prefix.length());
            }
        }
        return text;
    }

    private static String decrypt(String text, String key) {
        try {
            byte[] data = Base64.getUrlDecoder().decode(text);
            if (data.length == 0 || data.length % 16 != 0) {
                return null;
            }
            byte[] raw = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
