package org.brisarex.util;

public final class ObjectUtils {

    /**
     * Static and one-argument, so it does not clash with Object.toString(). Null gives "".
     */
    public static String toString(Object object) {
        return object == null ? "" : object.toString();
    }

    /**
     * A number gives its int value and any other object its text parsed; null or text that is not
     * a number gives 0.
     */
    public static int toInt(Object object) {
        if (object instanceof Number) {
            // Fractions are dropped toward zero, for example a Double 2.9 gives 2.
            return ((Number) object).intValue();
        }
        // Text is trimmed first, so " 12 " is read as "12".
        return object == null ? 0 : StringUtils.parseInt(object.toString().trim(), 0);
    }
}
