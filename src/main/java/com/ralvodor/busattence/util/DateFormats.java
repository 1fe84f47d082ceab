/*
 * Shared date patterns, plus helpers that format a Chinese long date and an hour-minute time.
 */
package com.ralvodor.busattence.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormats {
    public static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    public static SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");

    public static String formatDate(Date date) {
        // Gives the year, a two-digit month and a two-digit day, joined by 年, 月 and 日.
        return chineseDateFormat.format(date);
    }

    /**
     * Uses the HH:mm pattern rather than timeFormat, so 14:05:37 is printed as 14:05.
     */
    public static String formatTime(Date date) {
        return shortTimeFormat.format(date);
    }
}
