/*
 * Carries a roam status update with a talk type, a talk id, and the list of pages being browsed.
 * It is compared by value, because equals and hashCode both use exactly those three fields.
 */
package com.landaria.echatsdk.connect.model.receive;

import java.util.List;
import java.util.Objects;

public class MT611RoamStatusMessage extends ReceiveMessage {

  private int talkType;
  /**
   * 会话id
   */
  private String talkId;
  /**
   * 正在浏览的页面
   */
  private List<String> history;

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

  public List<String> getHistory() {
    return history;
  }

  public void setHistory(List<String> history) {
    this.history = history;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires the exact same runtime class, so an instance of a subclass never equals an instance
    // of this class, or the reverse.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MT611RoamStatusMessage that = (MT611RoamStatusMessage) o;
    if (talkType != that.talkType) {
      return false;
    }
    if (!Objects.equals(talkId, that.talkId)) {
      return false;
    }
    // Two null histories count as equal, and non-null lists are compared element by element in
    // order.
    return Objects.equals(history, that.history);
  }

  /**
   * A null talkId or history contributes 0. For example, talkType 1 with both null gives 31 * (31
   * * 1 + 0) + 0 = 961.
   */
  @Override
  public int hashCode() {
    int result = talkType;
    result = 31 * result + (talkId != null ? talkId.hashCode() : 0);
    result = 31 * result + (history != null ? history.hashCode() : 0);
    return result;
  }
}
