/*
 * Holds the handshake reply for a visitor: platform and visitor identity, location, upload limits,
 * the post API domain, message counting and local push rules, HTML plugin update settings, and
 * version and roam flags. It has only getter and setter pairs and no logic. When it is parsed with
 * BaseMessage.parseObject, Gson matches field names to JSON keys, so renaming a field silently
 * drops that value.
 */
package com.landaria.echatsdk.connect.model.receive;

public class HandshakenMessage extends ReceiveMessage {

    /**
     * Boxed fields such as this Long stay null when the reply omits the key, while the int and
     * long fields fall back to 0. Absence can therefore be detected only for the boxed fields.
     */
    private Long platformId;
    private String visitorId;
    private int visitorType;
    private String country;
    private String province;   // 可能为 null 或者空
    private String city;  // 可能为 null 或者空
    private String photo;
    private String lan;
    private String uploadFileType;  // 支持的上传文件类型
    private Long uploadFileSize; // 接收的最大文件大小
    private String routeEntranceInfo;
    private String niuniuKeyMd5;
    private String apiServerDomain;  // post接口域名
    private Long visitorSessionSize;  //访客消息条数
    private String encryptVID; //vid加密串
    private String sessionId;

    /**
     * 消息计数规则
     */
    private String unreadMsgRule;

    /**
     * 本地推送规则
     */
    private String localPushRule;

    /**
     * 消息推送模板是否拉方更新 0 否 1 是
     */
    private int pushUpdate;

    /**
     * sdk访客插件：html版本轮询更新配置，单位：s
     */
    private long sdkHtmlUpdateInterval;

    /**
     * sdk访客插件：html版本更新，是否强制刷新，0：不刷新，1：立即刷新
     */
    private int sdkHtmlForceUpdate;

    /**
     * sdk访客插件：html版本
     */
    private String sdkHtmlVersion;

    /**
     * dataStream 版本
     */
    private int dsVersion;

    /**
     * 漫游标记
     */
    private int roam;

    /**
     * 公司版本控制类型
     */
    private int companyVersionType;


    /**
     * Also a primitive int, so a missing roam key and an explicit 0 cannot be told apart.
     */
    public int getRoam() {
        return roam;
    }

    public void setRoam(int roam) {
        this.roam = roam;
    }

    /**
     * Reads as 0 when the reply has no dsVersion key, since the field is a primitive int.
     */
    public int getDsVersion() {
        return dsVersion;
    }

    public void setDsVersion(int dsVersion) {
        this.dsVersion = dsVersion;
    }

    /**
     * Returns null when the reply had no platformId, because the field is a Long and not a
     * primitive.
     */
    public Long getPlatformId() {
        return platformId;
    }

    public void setPlatformId(Long platformId) {
        this.platformId = platformId;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public int getVisitorType() {
        return visitorType;
    }

    public void setVisitorType(int visitorType) {
        this.visitorType = visitorType;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * This may be null or empty, so test it with TextUtils.isEmpty rather than only against null.
     */
    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getLan() {
        return lan;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public String getUploadFileType() {
        return uploadFileType;
    }

    public void setUploadFileType(String uploadFileType) {
        this.uploadFileType = uploadFileType;
    }

    /**
     * The maximum file size is boxed, so it is null when the reply sets no limit. Comparing it
     * directly against a primitive long unboxes it and would throw NullPointerException.
     */
    public Long getUploadFileSize() {
        return uploadFileSize;
    }

    public void setUploadFileSize(Long uploadFileSize) {
        this.uploadFileSize = uploadFileSize;
    }

    public String getRouteEntranceInfo() {
        return routeEntranceInfo;
    }

    public void setRouteEntranceInfo(String routeEntranceInfo) {
        this.routeEntranceInfo = routeEntranceInfo;
    }

    public String getNiuniuKeyMd5() {
        return niuniuKeyMd5;
    }

    public void setNiuniuKeyMd5(String niuniuKeyMd5) {
        this.niuniuKeyMd5 = niuniuKeyMd5;
    }

    public String getApiServerDomain() {
        return apiServerDomain;
    }

    public void setApiServerDomain(String apiServerDomain) {
        this.apiServerDomain = apiServerDomain;
    }

    /**
     * Boxed like uploadFileSize, so it can be null when the reply omits the count.
     */
    public Long getVisitorSessionSize() {
        return visitorSessionSize;
    }

    public void setVisitorSessionSize(Long visitorSessionSize) {
        this.visitorSessionSize = visitorSessionSize;
    }

    public String getEncryptVID() {
        return encryptVID;
    }

    public void setEncryptVID(String encryptVID) {
        this.encryptVID = encryptVID;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUnreadMsgRule() {
        return unreadMsgRule;
    }

    public void setUnreadMsgRule(String unreadMsgRule) {
        this.unreadMsgRule = unreadMsgRule;
    }

    public String getLocalPushRule() {
        return localPushRule;
    }

    public void setLocalPushRule(String localPushRule) {
        this.localPushRule = localPushRule;
    }

    /**
     * A missing key reads as 0, which the field's own rule treats as no pull update.
     */
    public int getPushUpdate() {
        return pushUpdate;
    }

    public void setPushUpdate(int pushUpdate) {
        this.pushUpdate = pushUpdate;
    }

    /**
     * The value is in seconds, so multiply by 1000 for millisecond APIs; for example, 30 becomes
     * 30000 ms. It is 0 when the key is absent.
     */
    public long getSdkHtmlUpdateInterval() {
        return sdkHtmlUpdateInterval;
    }

    public void setSdkHtmlUpdateInterval(long sdkHtmlUpdateInterval) {
        this.sdkHtmlUpdateInterval = sdkHtmlUpdateInterval;
    }

    /**
     * Only 0 and 1 are described for this field; this getter returns any other value unchanged.
     */
    public int getSdkHtmlForceUpdate() {
        return sdkHtmlForceUpdate;
    }

    public void setSdkHtmlForceUpdate(int sdkHtmlForceUpdate) {
        this.sdkHtmlForceUpdate = sdkHtmlForceUpdate;
    }

    public String getSdkHtmlVersion() {
        return sdkHtmlVersion;
    }

    public void setSdkHtmlVersion(String sdkHtmlVersion) {
        this.sdkHtmlVersion = sdkHtmlVersion;
    }

    /**
     * Primitive int, so it reads as 0 when the reply carries no company version type.
     */
    public int getCompanyVersionType() {
        return companyVersionType;
    }

    public void setCompanyVersionType(int companyVersionType) {
        this.companyVersionType = companyVersionType;
    }
}
