package com.landaria.echatsdk.connect;

import androidx.annotation.NonNull;

import com.landaria.echatsdk.connect.model.Model;
import com.landaria.echatsdk.connect.model.send.HandshakeMessage;
import com.blankj.utilcode.util.Utils;

import org.cometd.bayeux.client.ClientSessionChannel;

/**
 * Most calls return the ConnectManager so they can be chained; T limits what sendMessage(T,
 * SendCallback) accepts, while the Object overloads take any payload.
 */
public interface IConnectManager<T extends Model> {

  /**
   * start handShake
   */
  ConnectManager handShake(HandshakeMessage handshakeMessage);

  /**
   * start handShake
   */
  ConnectManager handShake(Utils.Supplier<HandshakeMessage> handshakeMessageCallable);

  /**
   * 硬件网络状态恢复
   */
  ConnectManager networkHardwareOn();

  /**
   * 硬件网络状态关闭
   */
  ConnectManager networkHardwareOff();

  /**
   * 等待联网
   */
  ConnectManager waitToConnect();

  /**
   * 重新 handshake连接
   */
  ConnectManager reHandShake();

  /**
   * 取消重新握手连接
   */
  ConnectManager cancelRehandshake();

  /**
   * 订阅默认频道
   */
  ConnectManager subscribeChannel();

  /**
   * 匿名访客转 VIP 访客，重新订阅频道
   *
   * @param lastVisitorId 上一个匿名访客ID
   */
  ConnectManager anonymous2VipReSubscribeChannel(@NonNull String lastVisitorId);

  /**
   * 尝试保活连接
   */
  ConnectManager keepConnection();

  /**
   * 取消保活连接
   */
  ConnectManager unKeepConnection();

  /**
   * 是否需要保活
   */
  boolean isKeepConnection();

  /**
   * 是否需要立即建立webSocket连接
   */
  boolean isMustOpenConnection();

  /**
   * 恢复保活标记
   */
  ConnectManager restoreKeepConnection();

  /**
   * 更新握手消息
   */
  ConnectManager updateHandshakeMsg(HandshakeMessage handshakeMessage);

  /**
   * ack消息，接收到CM单工消息时处理回调
   */
  ConnectManager setAckCallback(final AckCallback ackCallback);

  /**
   * add WebsocketStatus Callback
   */
  ConnectManager addWebsocketStatusCallback(@NonNull WebsocketStatusCallback websocketStatusCallback);

  /**
   * remove WebsocketStatus Callback
   */
  ConnectManager removeWebsocketStatusCallback(@NonNull WebsocketStatusCallback websocketStatusCallback);

  /**
   * 发送消息
   *
   * @param msg          消息体必须继承 {@link Model}
   * @param sendCallback 发送结果回调
   */
  ConnectManager sendMessage(T msg, SendCallback sendCallback);

  /**
   * 发送消息
   */
  ConnectManager sendMessage(Object msg);

  /**
   * 发送消息，处理消息发送的回调
   */
  ConnectManager sendMessage(Object msg, ClientSessionChannel.MessageListener listener);

  /**
   * 正常断开链接
   */
  ConnectManager disconnect();

  /**
   * 中断handShake
   */
  ConnectManager abort();

  ConnectManager destroy();

  /**
   * 直接控制 websocket 状态
   */
  ConnectManager changeWebsocketStatus(int status);

  /**
   * Returned as a plain int, the same type that changeWebsocketStatus takes and
   * WebsocketStatusCallback receives.
   */
  int getStatus();

  /**
   * websocket状态变化监听
   */
  interface WebsocketStatusCallback {
    /**
     * Status arrives as an int, matching the values changeWebsocketStatus accepts; callers are
     * registered and removed through add/removeWebsocketStatusCallback.
     */
    void status(int status);
  }

  /**
   * message消息的发送回调
   */
  interface SendCallback {
    /**
     * message消息发送情况回调
     *
     * @param result result
     * @param msgId  message
     */
    void onStatus(boolean result, String msgId);
  }

  /**
   * ack消息回调，单工消息
   */
  interface AckCallback extends ClientSessionChannel.MessageListener {
  }

  /**
   * handshaken消息回调，handshaken消息
   */
  interface OnHandshakenCallback extends ClientSessionChannel.MessageListener {
  }

}
