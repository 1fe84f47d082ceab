/*
 * Time-of-day helpers: the current weekday as a Chinese name, and a check whether a timestamp's
 * time of day lies strictly between two HH:mm strings on that same day.
 */
package com.ralvodor.busattence.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    public static String getChineseWeekday() {
        String       week = "";
        String[]       weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar       cal = Calendar.getInstance();
        Date           date = new Date();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
        // starting at 星期日.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;

        week = weekDays[w];
        return week;
    }

    public static boolean isInTimeRange(long timeInMilliSecond, String start, String end){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMilliSecond);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");

        try{
            Calendar s = Calendar.getInstance();
            Date startDate = df.parse(start);
            Calendar e = Calendar.getInstance();
            Date endDate = df.parse(end);
            // The parsed times are moved onto the timestamp's year and day of year, so only the
            // time of day is compared.
            s.setTime(startDate);
            s.set(Calendar.YEAR,calendar.get(Calendar.YEAR));
            s.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR));
            e.setTime(endDate);
            e.set(Calendar.YEAR,calendar.get(Calendar.YEAR));
            e.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR));
            // Only ranges with start before end count: a range like 22:00–06:00 always returns
            // false. Both bounds are exclusive, so for 08:00–09:00 a time of 08:30 is true and
            // exactly 08:00:00.000 is false. Text that fails to parse is printed and gives false.
            if(s.before(e)){
                if(s.before(calendar) && calendar.before(e)){
                    return true;
                }
            }
        }catch(ParseException ex){
            ex.printStackTrace();
        }

        return false;
    }
}
