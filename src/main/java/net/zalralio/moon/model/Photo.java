/*
 * Holds one shared photo: who posted it, where and when, the image reference, a liked flag and the
 * comment count. The constructor fills a new record from a User and leaves id null, while a record
 * read back through Jackson may carry one. Equality and hashing compare ids when both sides have
 * one and fall back to object identity otherwise.
 */
package net.zalralio.moon.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;

/**
 * Gallery photo record. Jackson maps the private fields by name. Serializable because it travels
 * as an intent extra to the comments screen. The uploader is kept as copies of its id, alias and
 * avatar, not as a nested User.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class Photo implements Serializable {

    /**
     * Left null by the constructor; while it is null this photo equals only itself.
     */
    private Long id;
    private String channel;
    private String title;
    /**
     * Milliseconds written as decimal text.
     */
    private String timestamp;
    private String timeOffset;
    /**
     * gs:// reference of the uploaded image.
     */
    private String photoUrl;
    /**
     * User does not implement Serializable, so holding a User here instead of these three copies
     * would make serializing a Photo fail.
     */
    private Long userId;
    private String userAlias;
    private String userAvatar;
    private String place;
    private double latitude;
    private double longitude;
    private boolean locationEnabled;
    private String appVersion;
    private boolean liked;
    private long comments;
    private String fireBaseId;
    private String description;

    public Photo() {
    }

    /**
     * user must not be null. Its id, alias and avatar are read once here, so a later setAlias or
     * setAvatarUrl on that User does not change this photo.
     */
    public Photo(String channel, String title, String timestamp, String timeOffset,
                 String photoUrl, User user, String place, double latitude, double longitude,
                 boolean locationEnabled, String appVersion, boolean liked, long comments,
                 String fireBaseId, String description) {
        this.channel = channel;
        this.title = title;
        this.timestamp = timestamp;
        this.timeOffset = timeOffset;
        this.photoUrl = photoUrl;
        this.userId = user.getId();
        this.userAlias = user.getAlias();
        this.userAvatar = user.getAvatarUrl();
        this.place = place;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationEnabled = locationEnabled;
        this.appVersion = appVersion;
        this.liked = liked;
        this.comments = comments;
        this.fireBaseId = fireBaseId;
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getFireBaseId() {
        return fireBaseId;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Needs both the enabled flag and a non-empty place name; latitude and longitude are not
     * checked, so enabled with a null place gives false.
     */
    public boolean canShowLocation() {
        return locationEnabled && place != null && !place.isEmpty();
    }

    public long getComments() {
        return comments;
    }

    public String getPlace() {
        return place;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    /**
     * Same rule as Message: equal ids when both are set, otherwise identity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Photo)) {
            return false;
        }
        Photo other = (Photo) o;
        // Two distinct photos that both lack an id are unequal even with identical fields, since
        // the same-object case was handled above.
        return id != null && other.id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Keeps the equals contract: equal ids hash alike, and an id-less photo, equal only to
        // itself, hashes by identity.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
