/*
 * Read-only form of the page's video request: parseObject turns a JSON string into an instance,
 * and getters expose the six fields; there are no setters.
 */
package com.landaria.echatsdk.model;

/**
 * The page's "video" request.
 */
public class VideoMessage extends BaseModel {
    private String title;
    private String url;
    private String localVideoPath;
    private String fileName;
    private String downloadUrl;
    private String identityKey;

    /**
     * Passes this class to the two-argument parseObject so callers get a typed VideoMessage
     * without naming the class themselves.
     */
    public static VideoMessage parseObject(String json) {
        return parseObject(json, VideoMessage.class);
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalVideoPath() {
        return localVideoPath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getIdentityKey() {
        return identityKey;
    }
}
