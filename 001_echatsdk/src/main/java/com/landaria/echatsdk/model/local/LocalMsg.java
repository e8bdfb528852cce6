/*
 * Base bean for media messages sent from this device: subclasses fix fileType in their
 * constructors and add kind-specific fields, while this class holds the shared ids, sender
 * details, send status and upload progress. Fields change only through setters, and only some of
 * them have getters.
 */
package com.landaria.echatsdk.model.local;

import com.landaria.echatsdk.model.BaseModel;
import com.landaria.echatsdk.sdk.pro.EChatUtils;

/**
 * The data of a media message sent from this device, stored as the message row's data map and
 * queued for upload. Each new message gets its own clientFileId; fileType is set by the kind (1
 * image, 3 voice, 4 video). sendStatus: 2 prepared, 3 uploading, 1 sent, 0 failed.
 */
public class LocalMsg extends BaseModel {
    private String visitorId;
    /**
     * A boxed Integer, so it reads null until setCompanyId is called.
     */
    private Integer companyId;
    /**
     * Assigned once at construction from EChatUtils.randomId, and there is no setter to replace
     * it.
     */
    private String clientFileId = EChatUtils.randomId();
    private String identityKey;
    private String et;
    /**
     * mid, tm and staffId are boxed and stay null until their setters run.
     */
    private Long mid;
    private Long tm;
    private Long staffId;
    private String staffNickName;
    private int msgType;
    /**
     * Starts at 0, which by the status list above means failed, so a fresh instance reads as
     * failed until setSendStatus(2) marks it prepared.
     */
    private int sendStatus;
    /**
     * Stored as given; no range is enforced here.
     */
    private int progress;
    private int fileType;
    private String fileName;
    /**
     * An int, so sizes up to Integer.MAX_VALUE bytes fit.
     */
    private int fileSize;
    private String localFile;
    /**
     * order and otherProcess default to false until set.
     */
    private boolean order;
    private boolean otherProcess;

    public String getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    /**
     * Takes a plain int and boxes it, so once this has run getCompanyId never returns null again.
     */
    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getClientFileId() {
        return clientFileId;
    }

    public String getIdentityKey() {
        return identityKey;
    }

    public void setIdentityKey(String identityKey) {
        this.identityKey = identityKey;
    }

    public String getEt() {
        return et;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public void setTm(Long tm) {
        this.tm = tm;
    }

    public void setStaffId(Long staffId) {
        this.staffId = staffId;
    }

    public void setStaffNickName(String staffNickName) {
        this.staffNickName = staffNickName;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public boolean isOrder() {
        return order;
    }

    public void setOrder(boolean order) {
        this.order = order;
    }

    public boolean isOtherProcess() {
        return otherProcess;
    }

    public void setOtherProcess(boolean otherProcess) {
        this.otherProcess = otherProcess;
    }
}
