package net.fentalio.vsfa.v050v.timinglocate;

import java.util.Calendar;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;

/**
 * Working hours of the timed location: today's start and end time, from the company config
 * (CM01 WorkStartTime / WorkEndTime, "HH:mm:ss"), or the caller's default when none is set.
 */
public class TimingLocateConfig {

    public static Calendar getTodayWorkStartTime(String defaultHMS) {
        return getTodayTime(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("WorkStartTime", defaultHMS), defaultHMS);
    }

    public static Calendar getTodayWorkEndTime(String defaultHMS) {
        return getTodayTime(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("WorkEndTime", defaultHMS), defaultHMS);
    }

    public static boolean isNowInWorkTime() {
        Calendar now = VSfaInnerClock.getCurrentCalendar();
        return !now.before(getTodayWorkStartTime("09:00:00")) && !now.after(getTodayWorkEndTime("18:00:00"));
    }

    private static Calendar getTodayTime(String hms, String defaultHMS) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(hms)) {
            hms = defaultHMS;
        }
        String[] parts = hms.trim().split(":");
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        try {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
            calendar.set(Calendar.MINUTE, parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
            calendar.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
        } catch (NumberFormatException e) {
            if (!hms.equals(defaultHMS)) {
                return getTodayTime(defaultHMS, defaultHMS);
            }
            throw e;
        }
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
