package com.landaria.echatsdk.connect.model.receive;

import androidx.annotation.Keep;

import java.util.List;

/**
 * mt 690: the chats the server holds open for the visitor. newDevice 1 asks for a history sync.
 * Field names are the JSON keys.
 */
public class MT690ChatStatusMessage extends ReceiveMessage {

  private int newDevice;
  private List<ChatInfo> currentChatInfoList;

  public int getNewDevice() {
    return newDevice;
  }

  public List<ChatInfo> getCurrentChatInfoList() {
    return currentChatInfoList;
  }

  @Keep
  public static class ChatInfo {
    private Long companyId;
    private String talkId;
    private int talkType;
    /**
     * 正在浏览的页面
     */
    private List<String> history;

    public Long getCompanyId() {
      return companyId;
    }

    public String getTalkId() {
      return talkId;
    }

    public int getTalkType() {
      return talkType;
    }

    public List<String> getHistory() {
      return history;
    }
  }
}
