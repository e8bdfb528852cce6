/*
 * Holds an mt 689 push as read from JSON: a list of staff entries, each carrying an id, an info
 * text, a nickname, a phone and a head. Only getters exist, so the parser must fill the private
 * fields directly.
 */
package com.landaria.echatsdk.connect.model.receive;

import androidx.annotation.Keep;

import java.util.List;

/**
 * mt 689: staff profiles of one company. Field names are the JSON keys.
 */
public class MT689StaffInfoMessage extends ReceiveMessage {

  private List<StaffInfo> staffInfoList;

  public List<StaffInfo> getStaffInfoList() {
    return staffInfoList;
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

    public String getStaffInfo() {
      return staffInfo;
    }

    public String getStaffNickName() {
      return staffNickName;
    }

    public String getStaffPhone() {
      return staffPhone;
    }

    public String getStaffHead() {
      return staffHead;
    }
  }
}
