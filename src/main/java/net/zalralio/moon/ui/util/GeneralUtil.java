package net.zalralio.moon.ui.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import net.zalralio.moon.BuildConfig;

public final class GeneralUtil {

    private static final String TAG = LogHelper.makeLogTag(GeneralUtil.class);

    private GeneralUtil() {
    }

    /**
     * The installed version name. Falls back to the build's version name when there is no
     * context or the package lookup gives nothing.
     */
    public static String appVersion(Context context) {
        if (context == null) {
            return BuildConfig.VERSION_NAME;
        }
        try {
            String version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return version != null ? version : BuildConfig.VERSION_NAME;
        } catch (Exception exc) {
            Log.w(TAG, "Version name not found", exc);
            return BuildConfig.VERSION_NAME;
        }
    }

    public static String appName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The device's ANDROID_ID, or an empty string when it cannot be read.
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId != null ? deviceId : "";
    }
}
