package org.brisarex.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Float arithmetic done on the decimal forms of the numbers, so 0.1f + 0.2f gives 0.3.
 */
public final class Arith {

    /**
     * Adds v2 to v1.
     */
    public static double add(float v1, float v2) {
        // Float.toString gives the shortest decimal form, so 0.1f counts as 0.1, not
        // 0.100000001490116…
        return new BigDecimal(Float.toString(v1)).add(new BigDecimal(Float.toString(v2))).doubleValue();
    }

    /**
     * Subtracts v2 from v1.
     */
    public static double sub(float v1, float v2) {
        return new BigDecimal(Float.toString(v1)).subtract(new BigDecimal(Float.toString(v2))).doubleValue();
    }

    /**
     * Rounds half up to the given number of decimals.
     */
    public static double round(double v, int scale) {
        // For example, round(2.675, 2) gives 2.68 because Double.toString gives "2.675".
        return new BigDecimal(Double.toString(v)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The same rounding, done on the float's decimal form.
     */
    public static float round(float v, int scale) {
        return new BigDecimal(Float.toString(v)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }
}
