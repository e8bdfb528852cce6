/*
 * For each channel message this listener gets, runs the base DataStreamHandler handling, then sets
 * the connect manager's status to 4 and, for VIP visitors only, asks ChatRoamManager for a touch
 * sync.
 */
package com.landaria.echatsdk.sdk.pro;

import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.LogUtils;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

public class Mt694ChannelListener extends DataStreamHandler {
    public static final String TAG = "mt694";

    @Override
    public void onMessage(ClientSessionChannel channel, Message message) {
        LogUtils.iTag(TAG, "mt = 694 -> 152 callback");
        super.onMessage(channel, message);
        // 4: back end ready
        getConnectManager().changeWebsocketStatus(4);
        if (EChatCore.getInstance().isVip()) {
            ChatRoamManager.getInstance().requestTouchSync();
        }
    }
}
