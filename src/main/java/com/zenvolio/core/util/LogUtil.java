package com.zenvolio.core.util;

/**
 * Log calls under the names some classes use; they go to LogUtil2.
 */
public class LogUtil {

    public static void logError(String tag, String msg) {
        LogUtil2.logError(tag, msg);
    }

    public static void e(String tag, String msg) {
        logError(tag, msg);
    }
}
