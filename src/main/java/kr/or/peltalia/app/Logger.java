package kr.or.peltalia.app;

import android.util.Log;

/**
 * @brief Logger.
 *
 */
public final class Logger {
    private static String LogTag;

    /** @brief Set Log tag. */
    public static void setLogTag(String tag) {
        LogTag = tag;
    }

    /** @brief Print verbose log message. */
    public static void verbose(String str) {
        Log.v(LogTag, str);
    }

    /** @brief Print debug log message. */
    public static void debug(String str) {
        Log.d(LogTag, str);
    }

    /** @brief Print info log message. */
    public static void info(String str) {
        Log.i(LogTag, str);
    }

    /** @brief Print warning log message. */
    public static void warning(String str) {
        Log.w(LogTag, str);
    }

    /** @brief Print error log message. */
    public static void error(String str) {
        Log.e(LogTag, str);
    }
}
