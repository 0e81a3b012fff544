/*
 * Holds the description key, image URIs and size flag of one information item that
 * APIInformation.loadItems builds from JSON.
 */
package net.zalralio.moon.api.remote;

import java.io.Serializable;

/**
 * Serializable, so instances can pass through Java serialization. The fields are public and also
 * have plain accessors, so either route reads or writes the same state.
 */
public class InformationItem implements Serializable {

    public String descriptionKey;
    public String imageUri;
    public String imageRotatedUri;
    public boolean large;

    /**
     * The empty constructor lets a reflection-based JSON mapper create the object before it fills
     * the fields.
     */
    public InformationItem() {
    }

    public InformationItem(String descriptionKey, String imageUri, String imageRotatedUri, boolean large) {
        this.descriptionKey = descriptionKey;
        this.imageUri = imageUri;
        this.imageRotatedUri = imageRotatedUri;
        this.large = large;
    }

    public String getImageRotatedUri() {
        return imageRotatedUri;
    }

    public void setImageRotatedUri(String imageRotatedUri) {
        this.imageRotatedUri = imageRotatedUri;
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

    public boolean isLarge() {
        return large;
    }

    public void setLarge(boolean large) {
        this.large = large;
    }
}
