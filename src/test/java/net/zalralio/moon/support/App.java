package net.zalralio.moon.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import net.zalralio.moon.MainActivity;
import net.zalralio.moon.R;
import net.zalralio.moon.SplashScreenActivity;
import net.zalralio.moon.api.external.APIWeather;
import net.zalralio.moon.api.remote.APIBoard;
import net.zalralio.moon.api.remote.APIEvents;
import net.zalralio.moon.api.remote.APIInformation;
import net.zalralio.moon.helpers.LocationHelper;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.manager.PhaseManager;
import net.zalralio.moon.ui.phases.PhasesFragmentMonth;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/** Test support: the app's process as the host starts it, and what the user and the system do to MainActivity. */
public final class App {
    private App() {
    }

    /**
     * Robolectric keeps static fields from test to test; puts the app's back as a new process has them
     * (SettingHelper would otherwise keep an earlier test's preferences, the APIs their cached lists).
     */
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(SettingHelper.class, "mSettings", null);
        ReflectionHelpers.setStaticField(SettingHelper.class, "mPrefs", null);
        ReflectionHelpers.setStaticField(LocationHelper.class, "location", null);
        for (String name : new String[] {"currentMoon", "currentDay", "cache"})
            ReflectionHelpers.setStaticField(PhaseManager.class, name, null);
        for (Class<?> api : new Class<?>[] {APIEvents.class, APIBoard.class, APIInformation.class, APIWeather.class})
            ReflectionHelpers.setStaticField(api, "instance", null);
        ReflectionHelpers.setStaticField(PhasesFragmentMonth.class, "mustUpdateView", false);
        ReflectionHelpers.<Map<?, ?>>getStaticField(PhasesFragmentMonth.class, "monthsCache").clear();
    }

    /** A new app process opening MainActivity directly, the stub server up. */
    public static ActivityController<MainActivity> start() throws Exception {
        Stub.start();
        freshProcess();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The launcher tap: the splash, then MainActivity once the splash delay has passed. */
    public static MainActivity launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Picks a drawer item, as the user does, and returns the screen the navigation shows. The log keeps only what
     * follows the pick.
     */
    public static Fragment open(MainActivity main, int navId) {
        NavigationView drawer = main.findViewById(R.id.nav_view_left);
        ShadowLog.clear();
        drawer.getMenu().performIdentifierAction(navId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shown(main);
    }

    /** The screen MainActivity's navigation shows. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The system reports the default network to every registered callback. */
    public static void networkAvailable(Activity activity) {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks())
            cb.onAvailable(cm.getActiveNetwork());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
