/*
 * Number parsing with fallbacks, price text with trailing zeros trimmed and a yuan sign, and range
 * replacement in a string.
 */
package org.brisarex.util;

import android.text.TextUtils;

public final class StringUtils {

    public static long parseLong(String text, long defaultValue) {
        if (TextUtils.isEmpty(text)) {
            return defaultValue;
        }
        try {
            // Empty text and text that Long.parseLong rejects, such as "12.5" or a value past the
            // long range, both yield defaultValue.
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static int parseInt(String text, int defaultValue) {
        if (TextUtils.isEmpty(text)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }


    public static String formatPrice(float text) {
        String str = String.valueOf(text);
        //存在小数点
        if (str.indexOf(".") > 0) {
            // The dot check keeps whole numbers intact: without it "100" would lose its zeros.
            // Example: 3.0f prints as "3.0", becomes "3." and then "3", giving "￥3".
            str = str.replaceAll("0+?$", "");
            str = str.replaceAll("[.]$", "");
        }
        return "￥" + str;
    }

    public static String trimTrailingZeros(String text) {
        //存在小数点
        if (text.indexOf(".") > 0) {
            // Lazy "0+?" still must reach the end, so all trailing zeros go: "2.500" becomes
            // "2.5", "2.00" becomes "2".
            text = text.replaceAll("0+?$", "");
            text = text.replaceAll("[.]$", "");
        }
        return text;
    }

    public static String formatPriceText(String text) {
        //存在小数点
        if (text.indexOf(".") > 0) {
            text = text.replaceAll("0+?$", "");
            text = text.replaceAll("[.]$", "");
        }
        return "￥" + text;
    }

    public static float toFloat(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0f;
        }
        try {
            // Empty or unparsable text both give 0f.
            return Float.valueOf(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0f;
        }
    }

    public static String replaceRange(final String s, final String replace, int start, int end) {
        if (s == null) {
            return null;
        }
        // A null replacement deletes the range.
        String replacement = replace == null ? "" : replace;
        final int inputLength = s.length();
        if (start < 0) {
            start = 0;
        }
        if (start > inputLength) {
            start = inputLength;
        }
        if (end < 0) {
            end = 0;
        }
        if (end > inputLength) {
            end = inputLength;
        }
        // Both ends are clamped into 0..length and swapped if reversed, so any indices are
        // accepted.
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        final StringBuilder buf = new StringBuilder(inputLength + start - end + replacement.length() + 1);
        // Example: ("13812345678", "****", 3, 7) keeps "138", inserts "****" and appends "5678",
        // giving "138****5678".
        buf.append(s.substring(0, start))
                .append(replacement)
                .append(s.substring(end));
        return buf.toString();
    }
}
