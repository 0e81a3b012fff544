package net.zalralio.moon.model;

import java.io.Serializable;

public class Information implements Serializable {

    private String nameKey;
    private String descriptionKey;
    private String detailsKey;
    private String imageUri;
    private boolean enabled;

    /**
     * Holds one String as given; no parsing into separate items happens here.
     */
    private String itemsList;

    /**
     * No-argument form: every string stays null and enabled stays false until the setters run.
     */
    public Information() {
    }

    /**
     * Argument names differ from the fields they fill. description fills descriptionKey, details
     * fills detailsKey, image fills imageUri, itemList fills itemsList and active fills enabled.
     */
    public Information(String itemNameKey, String description, String details,
                       String image, String itemList, boolean active) {
        this.nameKey = itemNameKey;
        this.descriptionKey = description;
        this.detailsKey = details;
        this.imageUri = image;
        this.itemsList = itemList;
        this.enabled = active;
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
    public void setNameKey(String nameResId) {
        this.nameKey = nameResId;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }
    public void setDescriptionKey(String descriptionResId) {
        this.descriptionKey = descriptionResId;
    }

    public String getImageUri() {
        return imageUri;
    }
    public void setImageUri(String key) {
        this.imageUri = key;
    }

    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }
}
