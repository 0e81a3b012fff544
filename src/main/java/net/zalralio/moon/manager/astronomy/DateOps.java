package net.zalralio.moon.manager.astronomy;

import java.util.Calendar;

/**
 *  Date conversions for the rise and set searches.
 **/

public class DateOps {

    /**
     * Gregorian Julian Day Number of the calendar's date, read in its own zone (the Julian Day
     * at 12:00 UT of that date). The calendar is not changed.
     */
    public static long calendarToDay(Calendar cal) {
        double y = cal.get(Calendar.YEAR);
        double m = cal.get(Calendar.MONTH) + 1;
        double d = cal.get(Calendar.DAY_OF_MONTH);

        // January and February count as months 10 and 11 of the previous year.
        double a = Math.floor((12 - m) / 10);
        y = y - a;
        m = m + 9;
        if (m >= 12) {
            m = m - 12;
        }

        double k1 = Math.floor(365.25 * (y + 4712));
        double k2 = Math.floor(30.6 * m + 0.5);
        double k3 = Math.floor(Math.floor((y / 100) + 49) * 0.75) - 38;

        double k = d + k1 + k2 + 59;
        if (k > 2299160) {
            k = k - k3;
        }
        return (long) k;
    }
}
