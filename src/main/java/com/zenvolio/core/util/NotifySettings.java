/*
 * Reads notification preferences from PrefsUtil: message, sound and vibration switches, all on by
 * default, plus a night-mode window check.
 */
package com.zenvolio.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotifySettings {
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("");

    /**
     * 获取是否设置了接受消息
     */
    public static boolean isMsgNotifyEnabled() {
        return PrefsUtil.getBoolean2("msg_nofity", true);
    }

    /**
     * 获取是否设置了声音
     */
    public static boolean isVoiceNotifyEnabled() {
        return PrefsUtil.getBoolean2("msg_notify_voice", true);
    }

    /**
     * 获取是否设置了震动
     */
    public static boolean isShockNotifyEnabled() {
        return PrefsUtil.getBoolean2("msg_nofity_shock", true);
    }

    /**
     * 非夜间模式一直返回true,夜间模式返回时间是否在08:00-23:00之间
     */
    public static boolean isInNotifyPeriod() {
        // An unset night_mode preference counts as on, so the time window applies by default.
        if (PrefsUtil.getBoolean2("night_mode", true)) {
            Date date = new Date();
            String time = timeFormat.format(date);
            try {
                Date start = timeFormat.parse("08:00");
                Date end = timeFormat.parse("23:00");
                Date now = timeFormat.parse(time);
                // after and before are strict, so the boundary instants count as inside the
                // period.
                if (now.after(end) || now.before(start)) {
                    return false;
                } else {
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // A parse failure does not suppress notifications.
                return true;
            }
        } else {
            return true;
        }
    }
}
