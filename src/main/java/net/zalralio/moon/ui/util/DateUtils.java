package net.zalralio.moon.ui.util;

import android.content.Context;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.TimeZone;

/**
 * The app's own date helpers, not android.text.format.DateUtils.
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * Relative age of something that happened elapsed milliseconds ago, e.g. "5 minutes ago".
     */
    public static String getTimeString(Context context, long elapsed) {
        final long now = System.currentTimeMillis();
        return android.text.format.DateUtils.getRelativeTimeSpanString(now - elapsed, now,
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Current offset of the default time zone from UTC in milliseconds, daylight saving included.
     */
    public static int getOffsetTime() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /**
     * Calendar days from the local date of from to the local date of to: today 0, tomorrow 1,
     * yesterday -1.
     */
    public static long daysBetween(long from, long to) {
        final ZoneId zone = ZoneId.systemDefault();
        final LocalDate fromDate = Instant.ofEpochMilli(from).atZone(zone).toLocalDate();
        final LocalDate toDate = Instant.ofEpochMilli(to).atZone(zone).toLocalDate();
        return ChronoUnit.DAYS.between(fromDate, toDate);
    }

    public static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }
}
