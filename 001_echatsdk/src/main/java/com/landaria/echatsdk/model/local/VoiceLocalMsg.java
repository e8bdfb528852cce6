package com.landaria.echatsdk.model.local;

/**
 * A voice message (fileType 3); its duration is sent with the upload token request.
 */
public class VoiceLocalMsg extends LocalMsg {
    private Integer duration;
    private String remoteFileUrl;

    public VoiceLocalMsg() {
        setFileType(3);
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRemoteFileUrl(String remoteFileUrl) {
        this.remoteFileUrl = remoteFileUrl;
    }
}
