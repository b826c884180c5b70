/*
 * Declares nothing but the empty nested OpHandler interface.
 */
package org.brisarex.util;

/**
 * Activity 相关操作
 */

public class ActivityUtils {

    public interface OpHandler {
    }
}
