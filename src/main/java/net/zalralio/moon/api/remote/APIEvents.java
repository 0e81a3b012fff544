/*
 * Lazily created singleton over the events stored in the Remote Config key "events_list", parsed
 * into Event objects with the AbstractAPI mapper. Every public query runs through the private
 * getEvents stream. That stream reloads when the cache is empty, drops disabled events and sorts
 * the rest by ascending timestamp. Each query then applies its own filter: today, the future, a
 * year and month, or a type with a year and month.
 */
package net.zalralio.moon.api.remote;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.zalralio.moon.api.AbstractAPI;
import net.zalralio.moon.model.Event;
import net.zalralio.moon.ui.util.LogHelper;

public class APIEvents extends AbstractAPI {
    private static final String TAG = LogHelper.makeLogTag(APIEvents.class);

    private static APIEvents instance = null;

    private List<Event> events = new ArrayList<>();

    private APIEvents() {
        events = loadEvents();
    }

    public static synchronized APIEvents instance() {
        if (instance == null) {
            instance = new APIEvents();
        }
        return instance;
    }

    public List<Event> getTodayEvents() {
        return getEvents().filter(Event::isToday).collect(Collectors.toList());
    }

    /**
     * The timestamp is compared with System.currentTimeMillis, so it must be in epoch
     * milliseconds; an event stamped at exactly the current millisecond is not included.
     */
    public List<Event> getFutureEvents() {
        return getEvents()
                .filter(event -> event.getTimestamp() > System.currentTimeMillis())
                .collect(Collectors.toList());
    }

    public List<Event> getEvents(int year, int month) {
        return getEvents()
                .filter(event -> event.isSameAs(year, month))
                .collect(Collectors.toList());
    }

    /**
     * An IOException is only logged and yields an empty list, so the next query loads again.
     */
    private List<Event> loadEvents() {
        // Get the Firebase instance and retrieve the value at "events_list"
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String json = firebaseRemoteConfig.getString("events_list");
        List<Event> eventsLocal = new ArrayList<>();
        try {
            eventsLocal.addAll(Arrays.asList(getMapper().readValue(json, Event[].class)));
        } catch (IOException e) {
            Log.v(TAG, e.getMessage());
        }
        Log.d(TAG, "Events Loaded " + eventsLocal.size());
        return eventsLocal;
    }

    public List<Event> getAllEvents() {
        return getEvents().collect(Collectors.toList());
    }

    /**
     * Each call builds a new single-use stream over the cached list. Long.compare orders the
     * timestamps without the overflow that subtracting two longs could cause.
     */
    private Stream<Event> getEvents() {
        if (events.isEmpty())
            events = loadEvents();

        return events.stream()
                .filter(Event::isEnabled)
                .sorted((p1, p2) -> Long.compare(p1.getTimestamp(), p2.getTimestamp()));
    }

    /**
     * The type match ignores case, so "Meeting" and "MEETING" select the same events.
     */
    public List<Event> getEvents(String eventType, int year, int month) {
        return getEvents()
                .filter(event -> event.isSameAs(year, month))
                .filter(event -> event.getEventType().equalsIgnoreCase(eventType))
                .collect(Collectors.toList());

    }
}
