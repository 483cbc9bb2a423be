/*
 * Logging entry points whose bodies output nothing; log forwards to logInfo.
 */
package com.zenvolio.core.util;

public class LogUtil2{
    public static void logError(String tag, String msg) {
        // 不输出日志
    }

    public static void log(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        // 不输出日志
    }
}
