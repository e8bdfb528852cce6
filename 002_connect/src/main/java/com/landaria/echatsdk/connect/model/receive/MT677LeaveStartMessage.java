/*
 * Signals that leaving a message is starting for a talk, with sendStatus saying whether a message
 * may be left. toString adds the inherited ReceiveMessage fields for logging.
 */
package com.landaria.echatsdk.connect.model.receive;

public class MT677LeaveStartMessage extends ReceiveMessage {

  private int talkType;
  private String talkId;
  /**
   * 0 不可留言 1  可留言
   */
  private int sendStatus;

  public int getTalkType() {
    return talkType;
  }

  public void setTalkType(int talkType) {
    this.talkType = talkType;
  }

  public String getTalkId() {
    return talkId;
  }

  public void setTalkId(String talkId) {
    this.talkId = talkId;
  }

  public int getSendStatus() {
    return sendStatus;
  }

  public void setSendStatus(int sendStatus) {
    this.sendStatus = sendStatus;
  }

  /**
   * Prints talkId and sendStatus, then the inherited mt, mid, mst, vcs, rph and tm fields.
   * talkType is not printed.
   */
  @Override
  public String toString() {
    return "MT677LeaveStartMessage{" +
        "talkId='" + talkId + '\'' +
        ", sendStatus=" + sendStatus +
        ", mt='" + mt + '\'' +
        ", mid=" + mid +
        ", mst=" + mst +
        ", vcs=" + vcs +
        ", rph=" + rph +
        ", tm=" + tm +
        '}';
  }

}
