package com.zenvolio.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Time stamps and time texts. Jobs called under several names have one method doing the work.
 */
public class TimeUtils {

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    public static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    private static final Random random = new Random();

    // ---------------------------------------------------------------- now

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return now();
    }

    public static long getTimestamp() {
        return now();
    }

    public static long timestamp() {
        return now();
    }

    /**
     * A file name that does not repeat: the current time plus a random number.
     */
    public static String createUniqueName() {
        return now() + "" + (1000 + random.nextInt(9000));
    }

    // ---------------------------------------------------------------- dates

    private static synchronized String format(SimpleDateFormat format, long ms) {
        return format.format(new Date(ms));
    }

    public static String formatDate(long ms) {
        return format(dateFormat, ms);
    }

    public static String formatDay(long ms) {
        return formatDate(ms);
    }

    public static String formatDateTime(long ms) {
        return format(DATE_TIME_FORMAT, ms);
    }

    public static String formatFullTime(long ms) {
        return format(DATE_FORMAT, ms);
    }

    /**
     * A time as people read it in lists: "刚刚" within a minute, "N分钟前" within an hour, the
     * clock time today, "昨天 HH:mm", "MM-dd HH:mm" this year and the full date before. Times in
     * the future get the date forms.
     */
    public static String formatTime(long ms) {
        long diff = now() - ms;
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ms);
        Calendar today = Calendar.getInstance();
        if (sameDay(then, today)) {
            return format(new SimpleDateFormat("HH:mm", Locale.CHINA), ms);
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(then, yesterday)) {
            return "昨天 " + format(new SimpleDateFormat("HH:mm", Locale.CHINA), ms);
        }
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return format(SHORT_DATE_FORMAT, ms);
        }
        return format(DATE_TIME_FORMAT, ms);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatCommentTime(long ms) {
        return formatTime(ms);
    }

    public static String formatConversationTime(long ms) {
        return formatTime(ms);
    }

    public static String formatFeedTime(long ms) {
        return formatTime(ms);
    }

    public static String formatLikeTime(long ms) {
        return formatTime(ms);
    }

    public static String formatNotifyTime(long ms) {
        return formatTime(ms);
    }

    // ---------------------------------------------------------------- lengths

    /**
     * A length in seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Time left in ms as "HH:mm:ss", with "N天" in front when a day or more is left.
     */
    public static String formatCountdown(long ms) {
        if (ms < 0) {
            ms = 0;
        }
        long seconds = ms / 1000;
        long days = seconds / 86400;
        String hms = String.format(Locale.US, "%02d:%02d:%02d", seconds % 86400 / 3600,
                seconds % 3600 / 60, seconds % 60);
        return days > 0 ? days + "天" + hms : hms;
    }

    public static String formatRemainTime(long ms) {
        return formatCountdown(ms);
    }

    /**
     * Whole minutes in ms, rounded up (so 30 s left reads as 1 minute).
     */
    public static long formatMinutes(long ms) {
        if (ms <= 0) {
            return 0;
        }
        return (ms + 60 * 1000L - 1) / (60 * 1000L);
    }

    public static long getMinutesText(long ms) {
        return formatMinutes(ms);
    }
}
