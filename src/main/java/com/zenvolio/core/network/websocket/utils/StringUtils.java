/*
 * True for null or a zero-length string; a string of spaces such as " " counts as not empty.
 */
package com.zenvolio.core.network.websocket.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

}
