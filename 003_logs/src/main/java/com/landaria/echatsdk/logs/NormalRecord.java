/*
 * Is a flat bean for one uploaded log entry. It has only setters, and its private field names are
 * the JSON keys of the upload.
 */
package com.landaria.echatsdk.logs;

import androidx.annotation.Keep;

/**
 * The upload form of one LogRecord (LogRecord.getNormalRecord()); sent as JSON in the "logInfo"
 * field of /logupload/sys/oss/logs/alo.
 */
@Keep
public class NormalRecord {
    private String deviceId;
    private String appPackage;
    /**
     * companyId and staffId are boxed, so a missing id stays null. action, logLevel and timestamp
     * are primitives, so they are 0 when not set.
     */
    private Long companyId;
    private String visitorId;
    private Long staffId;
    private int action;
    private int logLevel;
    private String content;
    /**
     * timestamp is a long here, unlike DeviceInfo's String timestamp.
     */
    private long timestamp;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public void setStaffId(Long staffId) {
        this.staffId = staffId;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
