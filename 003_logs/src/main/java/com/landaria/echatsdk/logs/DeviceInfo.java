/*
 * Is a plain bean for the device log that is written out whole as JSON, with each private field
 * name becoming a key. Renaming a field therefore changes both the stored preferences and the
 * uploaded logInfo. Several fields, such as companyId, appVersion, staffId, manufacturer, model
 * and density, have only setters: they are set to be written out, and no getter reads them back.
 */
package com.landaria.echatsdk.logs;

import androidx.annotation.Keep;

/**
 * The public device log: kept as JSON in the "echat_public_log" preferences and sent as JSON in
 * the "logInfo" field of /logupload/sys/oss/logs/lcd.
 */
@Keep
public class DeviceInfo {
    private String deviceId;
    private String appPackage;
    /**
     * companyId and staffId are boxed Long, so an id that was never set stays null and can be told
     * apart from a real 0.
     */
    private Long companyId;
    private String appVersion;
    private String sdkVersion;
    private String visitorId;
    private String sdkH5Version;
    private Long staffId;
    private String manufacturer;
    private String model;
    private String system;
    private String systemVersion;
    /**
     * apiLevel is a String, not an int, so callers have to convert the number themselves before
     * setting it.
     */
    private String apiLevel;
    private String resolution;
    /**
     * density is a primitive float, so if it is never set it is written as 0.0, not left out as
     * null.
     */
    private float density;
    /**
     * timestamp is a String here, while NormalRecord keeps its timestamp as a long; code reading
     * the two JSON forms must not assume the same type.
     */
    private String timestamp;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public String getSdkH5Version() {
        return sdkH5Version;
    }

    public void setSdkH5Version(String sdkH5Version) {
        this.sdkH5Version = sdkH5Version;
    }

    public void setStaffId(Long staffId) {
        this.staffId = staffId;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setApiLevel(String apiLevel) {
        this.apiLevel = apiLevel;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
