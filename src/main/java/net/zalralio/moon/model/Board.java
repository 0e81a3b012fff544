package net.zalralio.moon.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Notice board entry read from the Remote Config list. Jackson maps the private fields by name.
 * Timestamps are epoch milliseconds; an end of 0 means the entry never expires.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class Board {

    private String nameKey;
    private String descriptionKey;
    private String imageUri;
    private long startTimestamp;
    private long endTimestamp;
    private boolean enabled;

    public Board() {
    }

    /**
     * Valid from the start time on, until the end time if there is one.
     */
    public boolean isValid() {
        final long now = System.currentTimeMillis();
        return startTimestamp <= now && (endTimestamp == 0 || now < endTimestamp);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getStartTimestamp() {
        return startTimestamp;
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
}
