package net.zalralio.moon.model.util;

/**
 * Splits a span of milliseconds into whole hours and the remaining minutes. Both parts keep the
 * sign of the span: -5,400,000 ms gives -1 hour and -30 minutes.
 */
public class TimePeriod {

    private static final long MILLIS_PER_HOUR = 3600000L;
    private static final long MILLIS_PER_MINUTE = 60000L;

    private final long millis;

    private TimePeriod(long millis) {
        this.millis = millis;
    }

    public static TimePeriod calculate(long millis) {
        return new TimePeriod(millis);
    }

    public long getHours() {
        return millis / MILLIS_PER_HOUR;
    }

    public long getMinutes() {
        return (millis / MILLIS_PER_MINUTE) % 60;
    }

    /**
     * A negative span means the moment has already passed.
     */
    public boolean isOver() {
        return millis < 0;
    }
}
