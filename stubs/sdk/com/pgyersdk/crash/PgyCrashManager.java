// Stand-in for the pgyer crash SDK, which no registry serves: register() logs every uncaught crash
// before the handler that was in place before it runs.
package com.pgyersdk.crash;

import android.util.Log;

public class PgyCrashManager {
    private static boolean registered;

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Log.e("PgyCrashManager", "crash in " + thread.getName(), throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
