package net.zalralio.moon.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

/**
 * Astronomical event read from the Remote Config list. Jackson maps the private fields by name.
 * The date is yyyy-MM-dd and is read in the device's default time zone.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class Event {

    private String nameKey;
    private String descriptionKey;
    private String imageUri;
    private String imageRotatedUri;
    private String date;
    /**
     * Comma-separated indexes into the eclipse location array, e.g. "16,22,14".
     */
    private String location;
    private String eventType;
    private boolean enabled;

    public Event() {
    }

    public Event(String nameKey, String descriptionKey, String imageUri, String imageRotatedUri,
                 String date, String location, String eventType, boolean enabled) {
        this.nameKey = nameKey;
        this.descriptionKey = descriptionKey;
        this.imageUri = imageUri;
        this.imageRotatedUri = imageRotatedUri;
        this.date = date;
        this.location = location;
        this.eventType = eventType;
        this.enabled = enabled;
    }

    /**
     * Null when the date is missing or not yyyy-MM-dd.
     */
    private LocalDate getLocalDate() {
        if (date == null) {
            return null;
        }
        try {
            return LocalDate.parse(date);
        } catch (DateTimeParseException exc) {
            return null;
        }
    }

    /**
     * Midnight at the start of the event's day, local time, in epoch milliseconds. 0 when the
     * date cannot be read.
     */
    public long getTimestamp() {
        final LocalDate localDate = getLocalDate();
        if (localDate == null) {
            return 0;
        }
        return localDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public boolean isToday() {
        final LocalDate localDate = getLocalDate();
        return localDate != null && localDate.equals(LocalDate.now());
    }

    /**
     * dayOfYear is 1-based, as Calendar.DAY_OF_YEAR.
     */
    public boolean isSameAs(int dayOfYear, int year) {
        final LocalDate localDate = getLocalDate();
        return localDate != null && localDate.getDayOfYear() == dayOfYear && localDate.getYear() == year;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getEventType() {
        return eventType;
    }

    public String getNameKey() {
        return nameKey;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getLocation() {
        return location;
    }
}
