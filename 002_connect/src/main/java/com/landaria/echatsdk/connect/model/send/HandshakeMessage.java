/*
 * Carries the fields of a handshake: app credentials, company, device, screen, language, push and
 * SDK details. It extends BaseMessage directly rather than SendMessage, so it has no et tag and no
 * save or resend flags. Every field is public and also has a get/set pair. from, media, osName and
 * sdkVersion start with preset values; the others stay null or 0 until set.
 */
package com.landaria.echatsdk.connect.model.send;

import com.landaria.echatsdk.connect.model.BaseMessage;

public class HandshakeMessage extends BaseMessage {
    /**
     * Defaults to 3. Callers can overwrite this field and media through the setters, unlike the
     * fixed media in ET109Message.
     */
    public int from = 3;
    public int media = 6;//渠道6是移动渠道
    public String appId;
    public String appSecret;
    /**
     * Primitive, so it reads 0 when never set, unlike the boxed companyId of SendMessage and
     * ReceiveMessage.
     */
    public long companyId;
    public String platformSign;
    /**
     * Preset to "android", the same value ET109Message fixes as its osName.
     */
    public String osName = "android";
    public String screenResolution;
    /**
     * Null when unset. Stored as an Integer, whereas ET109Message keeps routeEntranceId as a
     * String.
     */
    public Integer routeEntranceId;
    public String encryptVId;
    public String metaData;
    public String lan;
    public String pushInfo;
    /**
     * Preset to "1.0". A caller must call setSdkVersion to report any other value.
     */
    public String sdkVersion = "1.0";
    public String localPushRuleVersion;
    public String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getMedia() {
        return media;
    }

    public void setMedia(int media) {
        this.media = media;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getPlatformSign() {
        return platformSign;
    }

    public void setPlatformSign(String platformSign) {
        this.platformSign = platformSign;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    public Integer getRouteEntranceId() {
        return routeEntranceId;
    }

    public void setRouteEntranceId(Integer routeEntranceId) {
        this.routeEntranceId = routeEntranceId;
    }

    public String getEncryptVId() {
        return encryptVId;
    }

    public void setEncryptVId(String encryptVId) {
        this.encryptVId = encryptVId;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getLan() {
        return lan;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getLocalPushRuleVersion() {
        return localPushRuleVersion;
    }

    public void setLocalPushRuleVersion(String localPushRuleVersion) {
        this.localPushRuleVersion = localPushRuleVersion;
    }
}
