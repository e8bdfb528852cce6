/*
 * Handles the et = 154 channel by swallowing outgoing sends: send never calls the parent's send
 * and only logs under connect debug.
 */
package com.landaria.echatsdk.sdk.pro;

import com.blankj.utilcode.util.LogUtils;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSession;

/**
 * et = 154,
 * 静默发送消息的Channel 不处理，不保存到消息记录，
 */
public class SilentSendChannel extends DataStreamHandler {


    @Override
    public void send(ClientSession session, String channel, Message.Mutable messageMap) {
        // 静默处理
        if (DebugFlags.isConnectDebug()) {
            LogUtils.iTag("EChat_CM", "et = 154 not to save");
        }
    }

}
