/*
 * Logging facade whose many entry points each pick an android.util.Log priority and hand off to
 * out. out returns at once when the shared switch is off; otherwise it joins the parts with
 * describe and writes a single Log.println record. Printer binds the fixed tag "DebugLog" to three
 * levels.
 */
package com.ralvivan.support.util;

import android.util.Log;

/**
 * 调试日志：各部分拼接后经 android.util.Log 输出，由 {@link #isEnabled()} 开关。
 * 最后一个部分为 Throwable 时，随日志一起输出其堆栈。
 */
public final class DebugLog {
    /**
     * Volatile so that a setEnabled call on one thread is seen by loggers on other threads;
     * logging starts enabled.
     */
    private static volatile boolean sEnabled = true;

    private DebugLog() {
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    /**
     * Reads the same switch as isEnabled; there is no separate debug-level setting.
     */
    public static boolean isDebugEnabled() {
        return sEnabled;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    /** 输出器：不带标签的日志入口 */
    public static final class Printer {
        private final String tag;

        private Printer(String tag) {
            this.tag = tag;
        }

        public void info(Object... parts) {
            DebugLog.info(tag, parts);
        }

        public void debug(Object... parts) {
            DebugLog.debug(tag, parts);
        }

        public void error(Object... parts) {
            DebugLog.error(tag, parts);
        }
    }

    public static Printer getPrinter() {
        return new Printer("DebugLog");
    }

    public static void print(String tag, Object... parts) {
        out(Log.INFO, tag, parts);
    }

    public static void log(String tag, Object... parts) {
        out(Log.DEBUG, tag, parts);
    }

    public static void logLazy(String tag, Object... parts) {
        out(Log.DEBUG, tag, parts);
    }

    public static void trace(String tag, Object... parts) {
        out(Log.VERBOSE, tag, parts);
    }

    public static void verbose(String tag, Object... parts) {
        out(Log.VERBOSE, tag, parts);
    }

    public static void debug(String tag, Object... parts) {
        out(Log.DEBUG, tag, parts);
    }

    public static void info(String tag, Object... parts) {
        out(Log.INFO, tag, parts);
    }

    public static void logNotice(String tag, Object... parts) {
        out(Log.INFO, tag, parts);
    }

    public static void warn(String tag, Object... parts) {
        out(Log.WARN, tag, parts);
    }

    public static void error(String tag, Object... parts) {
        out(Log.ERROR, tag, parts);
    }

    public static void logError(String tag, Object... parts) {
        out(Log.ERROR, tag, parts);
    }

    public static void d(String tag, Object... parts) {
        out(Log.DEBUG, tag, parts);
    }

    public static void i(String tag, Object... parts) {
        out(Log.INFO, tag, parts);
    }

    public static void w(String tag, Object... parts) {
        out(Log.WARN, tag, parts);
    }

    private static void out(int priority, String tag, Object... parts) {
        if (!sEnabled) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        Throwable thrown = null;
        // If several parts are Throwables, the last one supplies the stack trace, but every part,
        // Throwables included, is also appended as text.
        for (Object part : parts) {
            if (part instanceof Throwable) {
                thrown = (Throwable) part;
            }
            sb.append(describe(part));
        }
        if (thrown != null) {
            // The trace goes on a new line after the joined parts, inside the same record.
            sb.append('\n').append(Log.getStackTraceString(thrown));
        }
        // String.valueOf turns a null tag into the text null.
        Log.println(priority, String.valueOf(tag), sb.toString());
    }

    /**
     * Any part that is not a byte array, null included, goes through String.valueOf.
     */
    static String describe(Object part) {
        if (!(part instanceof byte[])) {
            return String.valueOf(part);
        }
        StringBuilder sb = new StringBuilder();
        // Byte arrays print as spaced uppercase hex, for example {1, -1} gives "01 FF"; trim
        // removes the space left after the last byte.
        for (byte b : (byte[]) part) {
            sb.append(String.format("%02X ", b & 0xFF));
        }
        return sb.toString().trim();
    }
}
