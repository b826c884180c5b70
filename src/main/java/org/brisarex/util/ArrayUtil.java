/*
 * Null-safe array length: a null array counts as 0.
 */
package org.brisarex.util;

public final class ArrayUtil {

    public static int length(Object[] objs) {
        return objs == null ? 0 : objs.length;
    }
}
