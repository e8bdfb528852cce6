/*
 * Base for connect messages: parseObject turns JSON into a chosen subclass with Gson, and
 * toJSONString turns an instance back into JSON. The static checks test an int mask against seven
 * flags, each a distinct single bit, so one mask can carry several message types at once.
 */
package com.landaria.echatsdk.connect.model;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;

@SuppressWarnings("unused")
public abstract class BaseMessage implements Model {

  /**
   * Returns null for null or empty input instead of passing it to Gson; otherwise the target class
   * decides which fields get filled.
   */
  public static <T extends BaseMessage> T parseObject(String objectJson, Class<T> clz) {
    return TextUtils.isEmpty(objectJson) ? null : GsonUtils.fromJson(objectJson, clz);
  }

  /**
   * 远程主推消息
   */
  public static final int REMOTE_OVER_MSG_TYPE = 0x1;

  /**
   * 业务配置消息
   */
  public static final int CONFIG_MSG_TYPE = 0x2;

  /**
   * 普通消息
   */
  public static final int CHAT_MSG_TYPE = 0x4;

  /**
   * 即时转发消息
   */
  public static final int SHOW_MSG_TYPE = 0x8;

  /**
   * 推送消息
   */
  public static final int LOCAL_PUSH_TYPE = 0x10;

  /**
   * 强转发消息
   */
  public static final int MUST_SHOW_TYPE = 0x20;

  /**
   * 消息去重
   */
  public static final int DEDUPLICATE_TYPE = 0x40;

  /**
   * Each check is true only when its own bit is set. For example, mask 0x14 is 0x10 | 0x04, so it
   * passes isGeneral and isPushNotification and fails the other five checks.
   */
  public static boolean isRemotePushed(int mtl) {
    return (mtl & REMOTE_OVER_MSG_TYPE) > 0;
  }

  public static boolean isConfig(int mtl) {
    return (mtl & CONFIG_MSG_TYPE) > 0;
  }

  public static boolean isGeneral(int mtl) {
    return (mtl & CHAT_MSG_TYPE) > 0;
  }

  public static boolean isRealTimeForward(int mtl) {
    return (mtl & SHOW_MSG_TYPE) > 0;
  }

  public static boolean isPushNotification(int mtl) {
    return (mtl & LOCAL_PUSH_TYPE) > 0;
  }

  public static boolean isForceForward(int mtl) {
    return (mtl & MUST_SHOW_TYPE) > 0;
  }

  public static boolean isMessageDeduplicate(int mtl) {
    return (mtl & DEDUPLICATE_TYPE) > 0;
  }

  /**
   * 消息时间，有些消息可能没有
   */
  public Long tm;

  public Long getTm() {
    return tm;
  }

  /**
   * Boxed Long, so it stays null for messages that carry no time; unboxing it without a check
   * would throw NullPointerException.
   */
  public void setTm(Long tm) {
    this.tm = tm;
  }

  @Override
  public String toJSONString() {
    return GsonUtils.toJson(this);
  }

}
