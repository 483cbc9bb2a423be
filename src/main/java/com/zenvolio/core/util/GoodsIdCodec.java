package com.zenvolio.core.util;

/**
 * Goods codes of share links ("goodsId-sharerRoleId" in base 36) and the signed "secret" value
 * of reward requests.
 */
public class GoodsIdCodec {

    /**
     * The code of a goods item shared by role rid, e.g. (100, 7) gives "2s-7".
     */
    public static String encode(long goodsId, long rid) {
        return Long.toString(goodsId, 36) + "-" + Long.toString(rid, 36);
    }

    /**
     * The goods id of a code made by encode; a plain number is taken as the id itself.
     */
    public static long decode(String code) {
        if (code == null || code.length() == 0) {
            return 0;
        }
        int dash = code.indexOf('-');
        try {
            if (dash < 0) {
                return Long.parseLong(code);
            }
            return Long.parseLong(code.substring(0, dash), 36);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The value encrypted with key (CipherUtils).
     */
    public static String encrypt(String source, String key) throws Exception {
        return CipherUtils.encrypt(source, key);
    }

    public static String encode(String source, String key) throws Exception {
        return encrypt(source, key);
    }

    public static String encodeSecret(String source, String key) throws Exception {
        return encrypt(source, key);
    }
}
