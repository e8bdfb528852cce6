package com.landaria.echatsdk.imagebrowserlibrary.model;

/**
 * One image of the browser: the url it shows and what is known of the original.
 */
public class ImageModel {

    private String currentUrl;
    private String originUrl;
    private String fileName;
    private String identityKey;
    private boolean originImage;

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setIdentityKey(String identityKey) {
        this.identityKey = identityKey;
    }

    /**
     * True when currentUrl already is the full-size image.
     */
    public boolean isOriginImage() {
        return originImage;
    }

    public void setOriginImage(boolean originImage) {
        this.originImage = originImage;
    }
}
