/*
 * Maps one row of the logs table in the crash-log database: file paths, an error message, app and
 * library versions, two boolean flags and a creation time. The booleans and the long are stored as
 * INTEGER NOT NULL columns and the Strings as nullable TEXT, as LogDataBase_Impl creates and
 * validates them. Room uses the no-arg constructor and setters; code builds rows with the
 * nine-argument constructor.
 */
package com.landaria.echatsdk.datalib.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * 崩溃日志
 */
@Entity(tableName = "logs")
public class LogModel {
    /**
     * Left at 0 before insert so the AUTOINCREMENT column assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int id;
    @ColumnInfo(name = "crashPath")
    private String crashPath;
    @ColumnInfo(name = "logPath")
    private String logPath;
    /**
     * Not set by the nine-argument constructor, so it stays null unless setUrl is called.
     */
    @ColumnInfo(name = "url")
    private String url;
    @ColumnInfo(name = "errorMessage")
    private String errorMessage;
    /**
     * Stored as 0 or 1; a primitive, so it can never be null in the table.
     */
    @ColumnInfo(name = "hasEChat")
    private boolean hasEChat;
    /**
     * Also 0 or 1; a new row's value comes from the constructor argument, since there is no
     * default here.
     */
    @ColumnInfo(name = "isUpload")
    private boolean isUpload;
    @ColumnInfo(name = "sdk_version")
    private String sdkVersion;
    @ColumnInfo(name = "h5_version")
    private String h5Version;
    @ColumnInfo(name = "app_version")
    private String appVersion;
    /**
     * Supplied by the caller rather than stamped here, so it records whatever time the caller
     * passes.
     */
    @ColumnInfo(name = "createTime")
    private long createTime;

    public LogModel() {
    }

    /**
     * Argument order differs from field order: logPath comes before crashPath and isUpload before
     * hasEChat; swapping same-typed arguments still compiles and stores the values in the wrong
     * columns.
     */
    @Ignore
    public LogModel(String logPath, String crashPath, String errorMessage, boolean isUpload, boolean hasEChat,
                    String sdkVersion, String h5Version, String appVersion, long createTime) {
        this.logPath = logPath;
        this.crashPath = crashPath;
        this.errorMessage = errorMessage;
        this.isUpload = isUpload;
        this.hasEChat = hasEChat;
        this.sdkVersion = sdkVersion;
        this.h5Version = h5Version;
        this.appVersion = appVersion;
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCrashPath() {
        return crashPath;
    }

    public void setCrashPath(String crashPath) {
        this.crashPath = crashPath;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isHasEChat() {
        return hasEChat;
    }

    public void setHasEChat(boolean hasEChat) {
        this.hasEChat = hasEChat;
    }

    /**
     * Room reads the isUpload field through this getter and writes it through setUpload.
     */
    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getH5Version() {
        return h5Version;
    }

    public void setH5Version(String h5Version) {
        this.h5Version = h5Version;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
