package net.zalralio.moon.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * User record of the users service. Jackson reads and writes the private fields directly, so the
 * JSON properties are exactly the field names below.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class User {

    private Long id;
    private String alias;
    private String avatarUrl;
    private String token;
    private String deviceId;
    private String fireBaseId;
    private String appId;
    private String timeoffset;

    public User() {
    }

    /**
     * A new user is built with id 0; the service assigns the real one.
     */
    public User(long id, String alias, String avatarUrl, String token, String deviceId,
                String fireBaseId, String appId, String timeoffset) {
        this.id = id;
        this.alias = alias;
        this.avatarUrl = avatarUrl;
        this.token = token;
        this.deviceId = deviceId;
        this.fireBaseId = fireBaseId;
        this.appId = appId;
        this.timeoffset = timeoffset;
    }

    public Long getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFireBaseId() {
        return fireBaseId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTimeoffset(String timeoffset) {
        this.timeoffset = timeoffset;
    }
}
