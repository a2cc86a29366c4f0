/*
 * A thin wrapper over android.util.Log that drops messages below a threshold held in one static
 * field. The threshold is VERBOSE until setLevel changes it. Each LogLevel has a rank, where a
 * lower number means more severe, and a message is logged when its rank is at or below the
 * threshold's rank.
 */
package app.util;

import android.util.Log;

public final class Logger {
    private static LogLevel level = LogLevel.VERBOSE;

    public static void debug(String tag, String string) {
        if (LogLevel.DEBUG.isEnabled()) {
            Log.d(tag, string);
        }
    }

    public static void error(String tag, String string) {
        if (LogLevel.ERROR.isEnabled()) {
            Log.e(tag, string);
        }
    }

    public static void error(String tag, String string, Throwable throwable) {
        if (LogLevel.ERROR.isEnabled()) {
            Log.e(tag, string, throwable);
        }
    }

    public static void info(String tag, String string) {
        if (LogLevel.INFO.isEnabled()) {
            Log.i(tag, string);
        }
    }

    public static boolean isEnabled(LogLevel level) {
        // Checks the level passed in, not the static field of the same name.
        return level.isEnabled();
    }

    public static void setLevel(LogLevel level) {
        Logger.level = level;
    }

    public static void verbose(String tag, String string) {
        if (LogLevel.VERBOSE.isEnabled()) {
            Log.v(tag, string);
        }
    }

    public static void warn(String tag, String string) {
        if (LogLevel.WARN.isEnabled()) {
            Log.w(tag, string);
        }
    }

    public static void warn(String tag, String string, Throwable throwable) {
        if (LogLevel.WARN.isEnabled()) {
            Log.w(tag, string, throwable);
        }
    }

    public enum LogLevel {
        VERBOSE(4),
        DEBUG(3),
        INFO(2),
        WARN(1),
        ERROR(0);

        public final int level;

        LogLevel(int level) {
            this.level = level;
        }

        public boolean isEnabled() {
            // With the threshold at WARN (1), ERROR (0) and WARN are logged, while INFO (2), DEBUG
            // and VERBOSE are dropped.
            return this.level <= Logger.level.level;
        }
    }
}
