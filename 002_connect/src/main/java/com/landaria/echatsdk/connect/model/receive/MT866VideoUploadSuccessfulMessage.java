/*
 * Holds a received staff chat message that reports a finished video upload: thumbnail and file
 * URLs, name, size, type and identifiers, on top of the talk and staff fields of StaffChatMessage
 * and the shared fields of ReceiveMessage. Callers fill an instance through the setters and read
 * it back through the getters. No method checks or converts a value, so a getter returns exactly
 * what was last set.
 */
package com.landaria.echatsdk.connect.model.receive;

public class MT866VideoUploadSuccessfulMessage extends StaffChatMessage {
    private String videoThumbUrl;

    private String fileName;
    private String fileUrl;
    /**
     * Starts at 0 explicitly. The other int fields also read 0 until they are set, and the String
     * fields read null.
     */
    private int fileSource = 0;
    private int fileSize;
    private int voiceDuration;
    private int sendStatus;
    private int fileType;
    private String clientFileId;
    private String fileIdentity;

    public String getVideoThumbUrl() {
        return videoThumbUrl;
    }

    public void setVideoThumbUrl(String videoThumbUrl) {
        this.videoThumbUrl = videoThumbUrl;
    }

    public String getFileIdentity() {
        return fileIdentity;
    }

    public void setFileIdentity(String fileIdentity) {
        this.fileIdentity = fileIdentity;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getFileSource() {
        return fileSource;
    }

    public void setFileSource(int fileSource) {
        this.fileSource = fileSource;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(int voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getClientFileId() {
        return clientFileId;
    }

    public void setClientFileId(String clientFileId) {
        this.clientFileId = clientFileId;
    }

    /**
     * Builds a one-line dump of this class's fields, then of the inherited fields mt through tm,
     * which it reads directly. Null Strings print as null inside the quotes. talkId, talkType,
     * staffId, visitorId, staffNickName, companyId and bin are left out, so they never appear in
     * output made from this method.
     */
    @Override
    public String toString() {
        return "MT866VideoUploadSuccessfulMessage{" +
                "videoThumbUrl='" + videoThumbUrl + '\'' +
                ", fileIdentity='" + fileIdentity + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", fileSource=" + fileSource +
                ", fileSize=" + fileSize +
                ", voiceDuration=" + voiceDuration +
                ", sendStatus=" + sendStatus +
                ", fileType=" + fileType +
                ", clientFileId='" + clientFileId + '\'' +
                ", mt='" + mt + '\'' +
                ", mid=" + mid +
                ", mst=" + mst +
                ", vcs=" + vcs +
                ", rph=" + rph +
                ", tm=" + tm +
                '}';
    }
}
