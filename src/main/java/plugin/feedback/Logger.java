package plugin.feedback;

import android.util.Log;

/**
 * Log calls go out only while logLevel is above 0 (AppConfig sets 0, or 3 in test mode); the
 * higher the level, the more detail: 1 info and exceptions, 2 debug, 3 verbose.
 */
public class Logger {
    public static int logLevel = 0;

    public static void log(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (logLevel >= 3) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (logLevel >= 2) {
            Log.d(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        if (logLevel >= 1) {
            Log.i(tag, msg);
        }
    }

    public static void logException(String tag, String msg, Throwable e) {
        if (logLevel >= 1) {
            Log.e(tag, msg, e);
        }
    }
}
