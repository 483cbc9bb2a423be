package com.zenvolio.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the activity screens. format/formatTime write "yyyy-MM-dd HH:mm", which
 * parse/parseTime/parseMillis read back.
 */
public class DateUtil2 {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm";

    public static String formatTime(long ms) {
        return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date(ms));
    }

    public static String format(long ms) {
        return formatTime(ms);
    }

    public static String formatDate(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(ms));
    }

    /**
     * Heading of a day's group of records, e.g. "2017年05月01日".
     */
    public static String formatDateType(long ms) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(ms));
    }

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm" text, 0 when it does not parse.
     */
    public static long parseMillis(String text) {
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static long parse(String text) {
        return parseMillis(text);
    }

    public static long parseTime(String text) {
        return parseMillis(text);
    }

    private static Calendar startOfDay(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Calendar days from the day of start to the day of end (same day = 0).
     */
    public static int daysBetween(long start, long end) {
        long a = startOfDay(start).getTimeInMillis();
        long b = startOfDay(end).getTimeInMillis();
        return (int) Math.round((b - a) / (24 * 60 * 60 * 1000.0));
    }

    public static int getDaysBetween(long start, long end) {
        return daysBetween(start, end);
    }

    /**
     * -1, 0 or 1 as the day of a is before, the same as or after the day of b.
     */
    public static int compareDay(long a, long b) {
        int days = daysBetween(b, a);
        return days < 0 ? -1 : (days == 0 ? 0 : 1);
    }
}
