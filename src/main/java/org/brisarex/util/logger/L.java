package org.brisarex.util.logger;

import android.util.Log;

/**
 * Static log calls, written through android.util.Log with the tag and level set by Logger.init.
 */
public final class L {

    public static void e(Throwable throwable, String message) {
        log(Log.ERROR, throwable, message);
    }

    /**
     * Same as e; d and debug are likewise the same.
     */
    public static void error(Throwable throwable, String message) {
        log(Log.ERROR, throwable, message);
    }

    public static void d(String message) {
        log(Log.DEBUG, null, message);
    }

    public static void debug(String message) {
        log(Log.DEBUG, null, message);
    }

    private static void log(int priority, Throwable throwable, String message) {
        Logger.Settings settings = Logger.settings;
        // NONE returns before the stack trace is taken, so disabled logging builds no trace.
        if (settings.logLevel == LogLevel.NONE) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // Frame 0 is this method and frame 1 the L method the app called, so the app's frames
        // start at 2.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Names at most methodCount callers, fewer when the stack is shorter. For example,
        // methodCount 1 names only the app method that called L.
        for (int i = 2; i < Math.min(trace.length, 2 + settings.methodCount); i++) {
            StackTraceElement element = trace[i];
            text.append(element.getClassName()).append('.').append(element.getMethodName())
                    .append('(').append(element.getFileName()).append(':')
                    .append(element.getLineNumber()).append(")\n");
        }
        text.append(message);
        if (throwable != null) {
            // The throwable's stack trace goes in the same log entry, after the message.
            text.append('\n').append(Log.getStackTraceString(throwable));
        }
        Log.println(priority, settings.tag, text.toString());
    }
}
