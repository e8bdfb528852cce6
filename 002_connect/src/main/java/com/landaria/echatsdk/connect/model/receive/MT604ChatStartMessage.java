/*
 * Describes a chat start for a talk: talk type, start type, talk id, and the assigned staff
 * member. The staff member appears both as a top-level nickname and as a nested StaffInfo with id,
 * info, nickname, phone and head fields. Both toString methods exist for logging, and the outer
 * one embeds the nested one's output.
 */
package com.landaria.echatsdk.connect.model.receive;

import androidx.annotation.Keep;

public class MT604ChatStartMessage extends ReceiveMessage {

  private int talkType;
  /**
   * This staff id is an int, while StaffInfo.staffId is a String, so convert one side before
   * comparing the two.
   */
  private int staffId;
  private int startType;
  private String talkId;
  private String staffNickName;  // 客服昵称

  /**
   * Null when the message has no nested staff object; toString then prints staffDetailInfo=null
   * instead of throwing.
   */
  private StaffInfo staffDetailInfo;  // 客服信息

  public String getStaffNickName() {
    return staffNickName;
  }

  public void setStaffNickName(String staffNickName) {
    this.staffNickName = staffNickName;
  }

  /**
   * Prints staffId, startType, talkId, staffNickName and the nested staff info. talkType and the
   * inherited ReceiveMessage fields are left out.
   */
  @Override
  public String toString() {
    return "MT604ChatStartMessage{" +
        "staffId=" + staffId +
        ", startType=" + startType +
        ", talkId='" + talkId + '\'' +
        ", staffNickName='" + staffNickName + '\'' +
        ", staffDetailInfo=" + staffDetailInfo +
        '}';
  }

  public int getTalkType() {
    return talkType;
  }

  public void setTalkType(int talkType) {
    this.talkType = talkType;
  }

  public int getStaffId() {
    return staffId;
  }

  public void setStaffId(int staffId) {
    this.staffId = staffId;
  }

  public int getStartType() {
    return startType;
  }

  public void setStartType(int startType) {
    this.startType = startType;
  }

  public String getTalkId() {
    return talkId;
  }

  public void setTalkId(String talkId) {
    this.talkId = talkId;
  }

  public StaffInfo getStaffDetailInfo() {
    return staffDetailInfo;
  }

  public void setStaffDetailInfo(StaffInfo staffDetailInfo) {
    this.staffDetailInfo = staffDetailInfo;
  }

  @Keep
  public static class StaffInfo {
    private String staffId;
    private String staffInfo;
    private String staffNickName;
    private String staffPhone;
    private String staffHead;

    public String getStaffId() {
      return staffId;
    }

    public void setStaffId(String staffId) {
      this.staffId = staffId;
    }

    public String getStaffInfo() {
      return staffInfo;
    }

    public void setStaffInfo(String staffInfo) {
      this.staffInfo = staffInfo;
    }

    public String getStaffNickName() {
      return staffNickName;
    }

    public void setStaffNickName(String staffNickName) {
      this.staffNickName = staffNickName;
    }

    public String getStaffPhone() {
      return staffPhone;
    }

    public void setStaffPhone(String staffPhone) {
      this.staffPhone = staffPhone;
    }

    public String getStaffHead() {
      return staffHead;
    }

    public void setStaffHead(String staffHead) {
      this.staffHead = staffHead;
    }

    /**
     * Quotes every String field, so an empty value shows as '' and a missing one as 'null'.
     */
    @Override
    public String toString() {
      return "StaffInfo{" +
          "staffId='" + staffId + '\'' +
          ", staffInfo='" + staffInfo + '\'' +
          ", staffNickName='" + staffNickName + '\'' +
          ", staffPhone='" + staffPhone + '\'' +
          ", staffHead='" + staffHead + '\'' +
          '}';
    }
  }

}
