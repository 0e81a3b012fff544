package net.zalralio.moon.ui.util.cropview.util;

import android.util.Log;

/**
 * Default logger class.
 */
public class Logger {

    /**
     * Starts false, so every method returns without logging until this is set to true.
     */
    public static boolean enabled;
    /**
     * All messages go under this tag, so filter logcat on it to see them.
     */
    private static final String TAG = "SimpleCropView";

    /**
     * Log an info message.
     *
     * @param message message to log
     */
    public static void i(String message) {
        if (!enabled) {
            return;
        }
        Log.i(TAG, message);
    }

    /**
     * Log an info message with an exception.
     *
     * @param message message to log
     * @param e       exception to log
     */
    public static void i(String message, Throwable e) {
        if (!enabled) {
            return;
        }
        Log.i(TAG, message, e);
    }

    /**
     * Log an error message.
     *
     * @param message message to log
     */
    public static void e(String message) {
        if (!enabled) {
            return;
        }
        Log.e(TAG, message);
    }

    /**
     * Log an error message with an exception.
     *
     * @param message message to log
     * @param e       exception to log
     */
    public static void e(String message, Throwable e) {
        if (!enabled) {
            return;
        }
        Log.e(TAG, message, e);
    }

}
