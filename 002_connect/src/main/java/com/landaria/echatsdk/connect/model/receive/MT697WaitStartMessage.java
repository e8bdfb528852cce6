/*
 * Signals a wait start for a talk. It has the same talk type, talk id and sendStatus shape as the
 * leave and robot start messages, and a toString for logs.
 */
package com.landaria.echatsdk.connect.model.receive;

public class MT697WaitStartMessage extends ReceiveMessage {

  private int talkType;
  private String talkId;

  /**
   * A primitive int, so a reply without sendStatus reads as 0, the same as an explicit 0.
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
   * Output matches the robot and leave messages field for field: talkId and sendStatus, then the
   * inherited fields, without talkType.
   */
  @Override
  public String toString() {
    return "MT697WaitStartMessage{" +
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
