package net.zalralio.moon.manager.astronomy;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 *  Time zone offsets in days and formatting of day fractions.
 **/

public class TimeOps {

    private static final double MILLIS_PER_DAY = 86400000.0;

    /**
     * Raw offset of the default time zone, east positive, in days.
     */
    public static double tzOffsetInDays() {
        return TimeZone.getDefault().getRawOffset() / MILLIS_PER_DAY;
    }

    /**
     * Daylight saving offset in force for the calendar, in days.
     */
    public static double dstOffsetInDays(Calendar cal) {
        return cal.get(Calendar.DST_OFFSET) / MILLIS_PER_DAY;
    }

    /**
     * A fraction of a day as "HH:MM" (24 h); a negative value gives "--:--".
     */
    public static String formatTime(double t) {
        if (t < 0) {
            return "--:--";
        }
        int m = (int) Math.min(Math.round(t * 1440), 1439);
        return String.format(Locale.US, "%02d:%02d", m / 60, m % 60);
    }
}
