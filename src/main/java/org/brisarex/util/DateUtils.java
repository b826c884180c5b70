/*
 * Formats epoch milliseconds as month-day hour:minute in the device's default time zone, without
 * the year.
 */
package org.brisarex.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    public static final ThreadLocal<SimpleDateFormat> threadLocalFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        }
    };

    /**
     *  本地时区，输出时间MM-dd HH:mm
     * @param millis
     * @return
     */
    public static String formatTime(long millis) {
        SimpleDateFormat format = threadLocalFormat.get();
        if (format == null) {
            format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
            threadLocalFormat.set(format);
        }
        // Example: millis 0 in a UTC+8 zone gives "01-01 08:00".
        return format.format(new Date(millis));
    }

}
