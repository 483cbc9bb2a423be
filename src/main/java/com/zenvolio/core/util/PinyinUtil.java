/*
 * Turns a name into lowercase pinyin initials via pinyin4j, keeping ASCII characters as they are
 * and falling back to "#" when nothing is left.
 */
package com.zenvolio.core.util;

import android.text.TextUtils;

public class PinyinUtil {

    public static String toPinyinInitials(String name) {
        if (name != null) {
            name = name.trim();
        }
        // A null name becomes an empty array and ends up as "#".
        char[] nameChar = name != null ? name.toCharArray() : new char[0];

        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);

        String py = "";
        for (int i = 0; i < nameChar.length; i++) {
            // Characters up to 128 are copied unchanged, so "张三 Li" gives "zs Li" with its space
            // and case kept.
            if (nameChar[i] > 128) {
                try {
                    // Only the first reading's first letter is kept. Any exception, such as a
                    // character without a pinyin reading, silently drops that character.
                    String ch = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(nameChar[i], format)[0];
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
