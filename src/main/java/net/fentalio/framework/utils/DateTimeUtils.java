/*
 * Formatting and parsing helpers that all delegate to InnerClock. The long and Calendar overloads
 * convert to Date first, and parse turns any object into text with TextUtils.valueOfNoNull before
 * parsing.
 */
package net.fentalio.framework.utils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import net.fentalio.framework.InnerClock;

public final class DateTimeUtils {
    public static String getFormatedDateTime(String format, Date time){
        return InnerClock.getFormatedDateTime(format,time);
    }
    public static String getFormatedDateTime(String format, long millis){
        return getFormatedDateTime(format,new Date(millis));
    }
    public static String getFormatedDateTime(String format, Calendar time){
        return DateTimeUtils.getFormatedDateTime(format,new Date(time.getTimeInMillis()));
    }

    public static Date parse(String format, Object text) throws ParseException {
        return InnerClock.parse(format, TextUtils.valueOfNoNull(text));
    }

    public static Calendar parseAsCalendar(String format, Object text) throws ParseException {
        // Takes its Calendar from InnerClock and overwrites its time with the parsed instant; a
        // ParseException from parse propagates unchanged.
        Calendar calendar = InnerClock.getCurrentCalendar();
        calendar.setTime(DateTimeUtils.parse(format, text));
        return calendar;
    }

}
