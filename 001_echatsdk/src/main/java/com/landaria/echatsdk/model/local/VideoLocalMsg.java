/*
 * Video kind of the local message: the constructor sets fileType 4, and it keeps names and paths
 * for the video and its thumbnail plus the remote paths of both.
 */
package com.landaria.echatsdk.model.local;

/**
 * A video message (fileType 4). The upload takes its name and path from the video fields.
 */
public class VideoLocalMsg extends LocalMsg {
    /**
     * Only the video name and path have getters; the thumbnail and remote fields are written
     * through setters only.
     */
    private String localVideoName;
    private String localVideoPath;
    private String localThumbnailName;
    private String localThumbnailPath;
    /**
     * Both remote paths stay null until their setters run, so null here means no remote path has
     * been stored yet.
     */
    private String remoteVideoPath;
    private String remoteThumbnailPath;

    public VideoLocalMsg() {
        setFileType(4);
    }

    public String getLocalVideoName() {
        return localVideoName;
    }

    public void setLocalVideoName(String localVideoName) {
        this.localVideoName = localVideoName;
    }

    public String getLocalVideoPath() {
        return localVideoPath;
    }

    public void setLocalVideoPath(String localVideoPath) {
        this.localVideoPath = localVideoPath;
    }

    public void setLocalThumbnailName(String localThumbnailName) {
        this.localThumbnailName = localThumbnailName;
    }

    public void setLocalThumbnailPath(String localThumbnailPath) {
        this.localThumbnailPath = localThumbnailPath;
    }

    public void setRemoteVideoPath(String remoteVideoPath) {
        this.remoteVideoPath = remoteVideoPath;
    }

    public void setRemoteThumbnailPath(String remoteThumbnailPath) {
        this.remoteThumbnailPath = remoteThumbnailPath;
    }
}
