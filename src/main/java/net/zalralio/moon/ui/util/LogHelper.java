package net.zalralio.moon.ui.util;

public final class LogHelper {

    private static final String LOG_PREFIX = "Moon_";
    /**
     * Longest tag older Android versions accept.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    private LogHelper() {
    }

    /**
     * "Moon_" followed by the simple class name, cut to 23 characters.
     */
    public static String makeLogTag(Class<?> cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        if (tag.length() > MAX_LOG_TAG_LENGTH) {
            return tag.substring(0, MAX_LOG_TAG_LENGTH);
        }
        return tag;
    }
}
