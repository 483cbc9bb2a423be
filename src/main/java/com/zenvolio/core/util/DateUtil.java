/*
 * Static date and text helpers. Epoch milliseconds become formatted date strings, an 11-digit
 * phone number becomes three dash-separated groups, and the digits in a string become an int. Bad
 * input mostly yields an empty string, false or 0 instead of an exception.
 */
package com.zenvolio.core.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {
    /**
     * Shared by every formatPhone call. It is cleared at the start of each call, and the result is
     * copied out by toString, so no earlier text leaks into a later result.
     */
    private static final StringBuffer buffer = new StringBuffer();


    /**
     * 将时间格式化成yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(long ms) {
        String result = "";
        try {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // between callers. Formatting uses the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Zero is treated as "no time" and gives "" rather than the 1970 epoch date.
            result = ms == 0 ? "" : format.format(new Date(ms));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String formatDate(long ms, String formatStr) {
        String result = "";
        try {
            // An invalid pattern in formatStr throws IllegalArgumentException, which the catch
            // below turns into an empty result.
            result = ms == 0 ? "" : new SimpleDateFormat(formatStr).format(new Date(ms));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 正则表达式
     */
    public static boolean isValid(String str) {

        try {
            Pattern pattern = Pattern.compile("");
            Matcher matcher = pattern.matcher(str);
            return matcher.matches();
        } catch (Exception e) {

        }
        return false;
    }

    public static String formatPhone(String phone) {
        buffer.setLength(0);
        // Only exactly 11 characters are grouped, for example "13812345678" gives "138 - 1234 -
        // 5678". Null, empty or any other length returns "".
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            buffer.append(phone.substring(0, 3)).append(" - ").append(phone.substring(3, 7))
                    .append(" - ").append(phone.substring(7, 11));
        }
        return buffer.toString();
    }

    public static int extractInt(String str) {

        // The matcher is built outside the try, so str must not be null. Every non-digit is
        // removed, for example "a12b3" becomes "123".
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(str);
        String result = m.replaceAll("").trim();
        int numeric = 0;
        try {
            // With no digits the string is "", and a digit run beyond int range also fails. Both
            // cases throw and return 0.
            numeric = Integer.valueOf(result);
        } catch (Exception e) {
            numeric = 0;
        }
        return numeric;
    }
}
