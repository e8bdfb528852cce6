/*
 * send ignores clientSession, et and data: it neither transmits nor stores anything, and only logs
 * a line when connection debugging is on.
 */
package com.landaria.echatsdk.sdk.pro;

import com.blankj.utilcode.util.LogUtils;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSession;

/**
 * description: 发送时不保存，仅记录日志
 */
public class UnsavedMessageSender extends DataStreamHandler {

    @Override
    public void send(ClientSession clientSession, String et, Message.Mutable data) {
        if(DebugFlags.isConnectDebug()){
            LogUtils.iTag("EChat_CM", "et = 152 not to save");
        }

    }
}
