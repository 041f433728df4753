/*
 * Formats a duration as Chinese day, hour and minute text, taking milliseconds in formatTime and
 * seconds in formatTimes. Any seconds remainder is dropped, and units that come out as zero are
 * left out.
 */
package com.ml.yx.utils;

public class TimeUtil {
    /**
     * Example: 90061000 ms is 1 day, 3661000 left; that is 1 hour, 61000 left; that is 1 minute,
     * so the result is "1天1小时1分". Anything under a minute, or any negative input, gives an empty
     * string, and a null argument throws on unboxing.
     */
    public static String formatTime(Long time) {
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        Long day = time / dd;
        Long hour = (time - day * dd) / hh;
        Long minute = (time - day * dd - hour * hh) / mi;

        StringBuffer sb = new StringBuffer();
        if (day > 0) {
            sb.append(day + "天");
        }
        if (hour > 0) {
            sb.append(hour + "小时");
        }
        if (minute > 0) {
            sb.append(minute + "分");
        }
        return sb.toString();
    }
    /**
     * Same output as formatTime, but the input is seconds. Example: 3700 gives "1小时1分".
     */
    public static String formatTimes(Long time) {
        Integer mi = 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        // The day, hour and minute are peeled off in turn, so each is taken from the remainder of
        // the one above.
        Long day = time / dd;
        Long hour = (time - day * dd) / hh;
        Long minute = (time - day * dd - hour * hh) / mi;

        StringBuffer sb = new StringBuffer();
        if (day > 0) {
            sb.append(day + "天");
        }
        if (hour > 0) {
            sb.append(hour + "小时");
        }
        if (minute > 0) {
            sb.append(minute + "分");
        }
        return sb.toString();
    }
}
