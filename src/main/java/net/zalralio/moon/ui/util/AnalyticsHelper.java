package net.zalralio.moon.ui.util;

import android.content.Context;
import android.util.Log;

/**
 * No analytics service is used: every call only writes one log line. The context is not used.
 */
public final class AnalyticsHelper {

    private static final String TAG = LogHelper.makeLogTag(AnalyticsHelper.class);

    private AnalyticsHelper() {
    }

    public static void logOpenAPP(Context context, String packageName) {
        Log.i(TAG, "open_app " + packageName);
    }

    public static void logViewScreen(Context context, String screenName) {
        Log.i(TAG, "view_screen " + screenName);
    }

    public static void logEvent(Context context, String eventName) {
        Log.i(TAG, "event " + eventName);
    }
}
