package net.zalralio.moon.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Community message or photo comment. Jackson maps the private fields by name. The sender is
 * kept as copies of its id, alias and avatar, not as a nested User. The id stays null until the
 * service assigns one.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class Message {

    private Long id;
    private String channel;
    private String topic;
    private String text;
    private String notificationText;
    private long timestamp;
    private int timeOffset;
    private double latitude;
    private double longitude;
    private boolean locationEnabled;
    private String place;
    private String appVersion;
    private Long userId;
    private String userAlias;
    private String userAvatar;
    private String fireBaseId;

    public Message() {
    }

    public Message(String channel, String topic, String text, String notificationText,
                   long timestamp, int timeOffset, double latitude, double longitude,
                   boolean locationEnabled, String place, String appVersion, User user,
                   String fireBaseId) {
        this.channel = channel;
        this.topic = topic;
        this.text = text;
        this.notificationText = notificationText;
        this.timestamp = timestamp;
        this.timeOffset = timeOffset;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationEnabled = locationEnabled;
        this.place = place;
        this.appVersion = appVersion;
        this.userId = user.getId();
        this.userAlias = user.getAlias();
        this.userAvatar = user.getAvatarUrl();
        this.fireBaseId = fireBaseId;
    }

    public Long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getPlace() {
        return place;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getFireBaseId() {
        return fireBaseId;
    }

    public boolean canShowLocation() {
        return locationEnabled && place != null && !place.isEmpty();
    }

    /**
     * Two messages are equal when both carry the same server id; without ids only the same
     * object is equal to itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Message)) {
            return false;
        }
        Message other = (Message) o;
        return id != null && other.id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
