/*
 * Routes log calls to DebugLog at the matching level and drops each call while the static enabled
 * flag is false.
 */
package com.ralvivan;

import com.ralvivan.support.util.DebugLog;

/**
 * 驱动内的日志入口，开关与输出都交给 {@link DebugLog}。
 */
public final class Logger {
    /** 日志开关，调用处先判断它再拼接日志内容 */
    public static boolean enabled = true;

    public static final Logger instance = new Logger();

    private Logger() {
    }

    public static boolean isEnabled() {
        // True only when both this flag and DebugLog are on; the log methods check this flag alone
        // and leave the rest to DebugLog.
        return enabled && DebugLog.isEnabled();
    }

    public void log(String tag, Object... parts) {
        if (enabled)
            DebugLog.log(tag, parts);
    }

    public static void d(String tag, Object... parts) {
        // d and debug both go to DebugLog.debug.
        if (enabled)
            DebugLog.debug(tag, parts);
    }

    public static void debug(String tag, Object... parts) {
        if (enabled)
            DebugLog.debug(tag, parts);
    }

    public static void verbose(String tag, Object... parts) {
        if (enabled)
            DebugLog.verbose(tag, parts);
    }

    public static void info(String tag, Object... parts) {
        if (enabled)
            DebugLog.info(tag, parts);
    }

    public static void warn(String tag, Object... parts) {
        if (enabled)
            DebugLog.warn(tag, parts);
    }

    public static void e(String tag, Object... parts) {
        if (enabled)
            DebugLog.error(tag, parts);
    }

    public static void logException(Throwable e) {
        // Logs the throwable at error level under the fixed tag "Logger".
        if (enabled)
            DebugLog.error("Logger", e);
    }
}
