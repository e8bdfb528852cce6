package com.landaria.echatsdk.connect;

import java.util.Map;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSession;
import org.cometd.bayeux.client.ClientSessionChannel;

/**
 * Also a CometD message listener, so an implementation can be registered directly on a channel;
 * TAG labels its log lines.
 */
public interface IDataStream extends ClientSessionChannel.MessageListener {

  String TAG = "EChat_CM";

  /**
   * 发送 kvi token
   *
   * @param session cm session
   * @param token   kvi key
   * @param message cm message
   */
  void send(ClientSession session, String token, Message.Mutable message);

  /**
   * 发送失败
   *
   * @param tm time
   */
  void sendFailed(Object tm);

  /**
   * 发送状态回调
   *
   * @param token   kvi key
   * @param tm      time
   * @param message cm message
   */
  void sendStatusCallback(String token, Long tm, Message.Mutable message);

  /**
   * Overload taking the raw field map rather than a CometD Message.
   */
  void onMessage(ClientSessionChannel channel, Map<String, Object> message);

  /**
   * 获取用于该数据流的辨识标记
   */
  String getIdentityKey();
}
