package com.landaria.echatsdk.model.local;

/**
 * A file message, filled from the server's upload result.
 */
public class FileLocalMsg extends LocalMsg {
    private String remoteFileUrl;

    public void setRemoteFileUrl(String remoteFileUrl) {
        this.remoteFileUrl = remoteFileUrl;
    }
}
