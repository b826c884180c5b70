/*
 * Turns a count of seconds into hours, minutes and seconds text.
 */
package org.brisarex.util;

public class TimeUtils {

    //返回格式为 "*小时*分钟*秒"
    public static String formatDuration(int duration) {
        int hours = duration / (60 * 60);
        int minutes = (duration - (hours * 60 * 60)) / 60;
        int seconds = duration - (hours * 60 * 60) - (minutes * 60);
        StringBuilder sb = new StringBuilder();
        // Hours show only when nonzero, minutes always: 3725 gives "1小时2分钟5秒", 59 gives "0分钟59秒".
        if (hours > 0) {
            sb.append(hours);
            sb.append("小时");
        }
        sb.append(minutes).append("分钟")
                .append(seconds).append("秒");
        return sb.toString();
    }
}
