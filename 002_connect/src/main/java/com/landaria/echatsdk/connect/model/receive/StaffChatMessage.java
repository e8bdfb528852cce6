/*
 * Abstract layer between ReceiveMessage and the concrete staff chat messages. It adds the talk and
 * staff fields they share, each as a plain get/set pair.
 */
package com.landaria.echatsdk.connect.model.receive;

public abstract class StaffChatMessage extends ReceiveMessage{
    private String talkId;
    private int talkType;
    /**
     * Boxed, so it stays null when unset, whereas talkType is a primitive and reads 0.
     */
    private Long staffId;
    private String visitorId;
    private String staffNickName;

    public String getTalkId() {
        return talkId;
    }

    public int getTalkType() {
        return talkType;
    }

    public void setTalkType(int talkType) {
        this.talkType = talkType;
    }

    public void setTalkId(String talkId) {
        this.talkId = talkId;
    }

    public Long getStaffId() {
        return staffId;
    }

    public void setStaffId(Long staffId) {
        this.staffId = staffId;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public String getStaffNickName() {
        return staffNickName;
    }

    public void setStaffNickName(String staffNickName) {
        this.staffNickName = staffNickName;
    }

}
