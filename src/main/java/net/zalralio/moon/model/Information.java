/*
 * Holds display data for one entry: name, description and details keys, an image URI, an items
 * list kept as a single String, and an enabled flag. Values come either from the six-argument
 * constructor or from setters after the empty constructor. Nothing is checked, so any String may
 * be null. It implements Serializable, so all five fields take part in serialization.
 */
package net.zalralio.moon.model;

import java.io.Serializable;

public class Information implements Serializable {

    private String nameKey;
    private String descriptionKey;
    private String detailsKey;
    private String imageUri;
    private boolean enabled;

    /**
     * A single String, not a collection; no splitting or parsing happens in this class.
     */
    private String itemsList;

    /**
     * Leaves every String null and enabled false until setters are called.
     */
    public Information() {
    }

    /**
     * itemsList comes before enabled here, unlike the field order, so callers must match this
     * parameter order.
     */
    public Information(String nameKey, String descriptionKey, String detailsKey,
                       String imageUri, String itemsList, boolean enabled) {
        this.nameKey = nameKey;
        this.descriptionKey = descriptionKey;
        this.detailsKey = detailsKey;
        this.imageUri = imageUri;
        this.itemsList = itemsList;
        this.enabled = enabled;
    }

    public String getItemsList() {
        return itemsList;
    }
    public void setItemsList(String items) {
        this.itemsList = items;
    }

    public String getDetailsKey() {
        return detailsKey;
    }
    public void setDetailsKey(String details) {
        this.detailsKey = details;
    }

    public String getNameKey() {
        return nameKey;
    }
    public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }
    public void setDescriptionKey(String descriptionKey) {
        this.descriptionKey = descriptionKey;
    }

    public String getImageUri() {
        return imageUri;
    }
    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }
}
