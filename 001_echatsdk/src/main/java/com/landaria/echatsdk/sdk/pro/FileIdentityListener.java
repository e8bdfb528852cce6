/*
 * Channel listener that keeps the fileIdentity field of the latest incoming message and exposes it
 * through getIdentityKey. It then lets ChatMessageHelper handle the message as usual.
 */
package com.landaria.echatsdk.sdk.pro;

import com.blankj.utilcode.util.LogUtils;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

/**
 * 接收文件指纹
 */
public class FileIdentityListener extends ChatMessageHelper {

    public String identityKey;

    @Override
    public void onMessage(ClientSessionChannel channel, Message message) {
        // Set before super.onMessage, so any parent code that reads getIdentityKey sees this
        // message's value; it stays until the next message overwrites it.
        identityKey = toText(getMapValue(message.getDataAsMap(), "fileIdentity"));
        if (DebugFlags.isConnectDebug()) {
            LogUtils.iTag("EChat_CM", "mt = 642, identityKey " + identityKey);
        }
        super.onMessage(channel, message);
    }

    @Override
    public String getIdentityKey() {
        return identityKey;
    }
}
