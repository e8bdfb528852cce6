/*
 * Outgoing message model whose constructor tags it with et "109" and turns off saving and
 * resending. The remaining fields hold route, device and browser context plus identifiers, which
 * callers fill in through setters. Three fields are fixed constants with no accessors, so every
 * instance carries the same media, browser name and OS name.
 */
package com.landaria.echatsdk.connect.model.send;

public class ET109Message extends SendMessage {
    /**
     * Public and boxed, so callers can read or write it directly, and it stays null unless set.
     */
    public Integer changeRoute;
    /**
     * These are final and have no getter or setter, so no caller can change media, browserName or
     * osName on any instance.
     */
    private final int media = 6;
    private final String browserName = "Webview";
    private String osVersion;
    private String browserVersion;
    private String screenResolution;
    private final String osName = "android";
    //页面来源
    private String chatLaunchFrom;
    private String routeId;
    private String departmentId;
    private String styleId;
    private String echatTag;
    private String nonce;
    private String reChatTag;
    /**
     * Stored as a String here, while HandshakeMessage keeps routeEntranceId as an Integer, so a
     * value moved between the two models needs converting.
     */
    private String routeEntranceId;
    private String robotToHumanKey;
    private String talkId;
    /**
     * Kept as a String here, whereas the mid of received messages is a Long, so moving a value
     * between them needs an explicit parse or format.
     */
    private String mid;

    //传递给第三方平台的字段
    private String toPlatformToken;
    private String myData;

    /**
     * Sets et to "109" and both flags to 0, which per SendMessage means no save and no resend.
     * Every other inherited field, including companyId and bridgeMsgId, stays null until a setter
     * runs.
     */
    public ET109Message() {
        et = "109";
        this.isSave = 0;
        this.isResend = 0;
    }

    public Integer getChangeRoute() {
        return changeRoute;
    }

    public void setChangeRoute(Integer changeRoute) {
        this.changeRoute = changeRoute;
    }

    public String getReChatTag() {
        return reChatTag;
    }

    public void setReChatTag(String reChatTag) {
        this.reChatTag = reChatTag;
    }

    public String getRouteEntranceId() {
        return routeEntranceId;
    }

    public void setRouteEntranceId(String routeEntranceId) {
        this.routeEntranceId = routeEntranceId;
    }

    public String getRobotToHumanKey() {
        return robotToHumanKey;
    }

    public void setRobotToHumanKey(String robotToHumanKey) {
        this.robotToHumanKey = robotToHumanKey;
    }

    public String getTalkId() {
        return talkId;
    }

    public void setTalkId(String talkId) {
        this.talkId = talkId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getToPlatformToken() {
        return toPlatformToken;
    }

    public void setToPlatformToken(String toPlatformToken) {
        this.toPlatformToken = toPlatformToken;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getChatLaunchFrom() {
        return chatLaunchFrom;
    }

    public void setChatLaunchFrom(String chatLaunchFrom) {
        this.chatLaunchFrom = chatLaunchFrom;
    }

    public String getMyData() {
        return myData;
    }

    public void setMyData(String myData) {
        this.myData = myData;
    }

    public String getBrowserVersion() {
        return browserVersion;
    }

    public void setBrowserVersion(String browserVersion) {
        this.browserVersion = browserVersion;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public String getEchatTag() {
        return echatTag;
    }

    public void setEchatTag(String echatTag) {
        this.echatTag = echatTag;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
}
