/*
 * Reports whether a moon's day and year carry a supermoon, red moon or blue moon event. Each check
 * asks the APIEvents singleton for events of that type string on those two numbers, and any
 * non-empty result means true.
 */
package net.zalralio.moon.manager;

import net.zalralio.moon.api.remote.APIEvents;
import net.zalralio.moon.model.Moon;

public class EventManager {

    public static final String EVENT_TYPE_SUPERMOON = "SUPERMOON";
    public static final String EVENT_TYPE_REDMOON = "REDMOON";
    public static final String EVENT_TYPE_BLUEMOON = "BLUEMOON";


    public static boolean isSuperMoon(Moon moon) {
        return !APIEvents.instance().getEvents(EVENT_TYPE_SUPERMOON, moon.getDayNumber(), moon.getYearNumber()).isEmpty();
    }

    public static boolean isRedMoon(Moon moon) {
        return !APIEvents.instance().getEvents(EVENT_TYPE_REDMOON, moon.getDayNumber(), moon.getYearNumber()).isEmpty();
    }

    public static boolean isBlueMoon(Moon moon) {
        return !APIEvents.instance().getEvents(EVENT_TYPE_BLUEMOON, moon.getDayNumber(), moon.getYearNumber()).isEmpty();
    }

}
