package net.zalralio.moon.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;

import net.zalralio.moon.MainActivity;
import net.zalralio.moon.R;
import net.zalralio.moon.api.external.APIWeather;
import net.zalralio.moon.api.remote.APIBoard;
import net.zalralio.moon.api.remote.APIEvents;
import net.zalralio.moon.api.remote.APIInformation;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.support.Device;
import net.zalralio.moon.support.Stub;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Test support for the screen tests: a fresh app process, and MainActivity's drawer as the user taps it. */
public final class Screens {
    private Screens() {
    }

    /**
     * Robolectric keeps static fields from test to test; empties the app's singletons as a new process has them
     * (SettingHelper would otherwise keep an earlier test's preferences, the APIs their cached lists).
     */
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(SettingHelper.class, "mSettings", null);
        ReflectionHelpers.setStaticField(SettingHelper.class, "mPrefs", null);
        for (Class<?> api : new Class<?>[]{APIEvents.class, APIBoard.class, APIInformation.class, APIWeather.class})
            ReflectionHelpers.setStaticField(api, "instance", null);
    }

    /**
     * Starts the stub server and MainActivity in a fresh process, then picks the drawer item. The log keeps only what
     * follows the pick.
     */
    public static MainActivity openFromDrawer(int itemId) throws Exception {
        Stub.start();
        freshProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view_left);
        ShadowLog.clear();
        drawer.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Writes target/screenshots/<name>.png of the whole window. Glide's cross-fade starts at the first draw, so the
     * window is drawn once, a second passes, and the second drawing is kept.
     */
    public static void screenshot(Activity activity, String name) throws Exception {
        Device.screenshot(activity.getWindow().getDecorView(), name, 1080, 2280);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.screenshot(activity.getWindow().getDecorView(), name, 1080, 2280);
    }
}
