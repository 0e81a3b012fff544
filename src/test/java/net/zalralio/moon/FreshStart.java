package net.zalralio.moon;

import net.zalralio.moon.api.remote.APIBoard;
import net.zalralio.moon.api.remote.APIEvents;
import net.zalralio.moon.helpers.LocationHelper;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.manager.PhaseManager;
import net.zalralio.moon.ui.phases.PhasesFragmentMonth;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Test support: the app keeps state in static fields, which outlive one test in the shared test JVM. This puts
 * them back as a newly started app process has them, so each test starts like the host starts the app.
 */
public final class FreshStart {
    private FreshStart() {
    }

    public static void reset() {
        set(SettingHelper.class, "mSettings", null);
        set(SettingHelper.class, "mPrefs", null);
        set(LocationHelper.class, "location", null);
        set(PhaseManager.class, "currentMoon", null);
        set(PhaseManager.class, "currentDay", null);
        set(PhaseManager.class, "cache", null);
        set(APIEvents.class, "instance", null);
        set(APIBoard.class, "instance", null);
        set(PhasesFragmentMonth.class, "mustUpdateView", false);
        ((Map<?, ?>) get(PhasesFragmentMonth.class, "monthsCache")).clear();
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object get(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
