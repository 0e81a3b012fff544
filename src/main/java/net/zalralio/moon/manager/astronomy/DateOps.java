package net.zalralio.moon.manager.astronomy;

import java.time.LocalDate;
import java.util.Calendar;

/**
 *  Date conversions for the rise and set searches.
 **/

public class DateOps {

    /** Julian Day Number of 1970-01-01 (the Julian Day at its 12:00 UT). */
    private static final long EPOCH_JULIAN_DAY = 2440588;

    /**
     * Gregorian Julian Day Number of the calendar's date, read in its own zone (the Julian Day
     * at 12:00 UT of that date). The calendar is not changed.
     */
    public static long calendarToDay(Calendar cal) {
        LocalDate date = LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        return date.toEpochDay() + EPOCH_JULIAN_DAY;
    }
}
