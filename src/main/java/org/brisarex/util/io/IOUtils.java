package org.brisarex.util.io;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtils {

    /**
     * Closes each non-null argument in order, ignoring IOExceptions so one failure does not stop
     * the rest.
     */
    public static void closeQuietly(Closeable... closeables) {
        // A null array is a no-op.
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    // Only IOException is swallowed; a runtime exception from close stops the
                    // loop.
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
