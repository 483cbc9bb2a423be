package com.zenvolio.core.util;

import android.text.TextUtils;

public class PinyinUtil {

    public static String toPinyinInitials(String name) {
        if (name != null) {
            name = name.trim();
        }
        char[] nameChar = name.toCharArray();

        b.a.a.a.b_2 format = new b.a.a.a.b_2();
        format.a(b.a.a.a.a_2.a);
        format.a(b.a.a.a.c_2.b);

        String py = "";
        for (int i = 0; i < nameChar.length; i++) {
            if (nameChar[i] > 128) {
                try {
                    String ch = b.a.a.a_2.a(nameChar[i], format)[0];
                    char c = ch.charAt(0);
                    py += c;
                } catch (Exception e) {

                }
            } else {
                py += nameChar[i];
            }
        }
        return TextUtils.isEmpty(py) ? "#" : py;
    }
}
