/*
 * Handles the mt 611 roam-status push. It converts the message data into MT611RoamStatusMessage by
 * serializing the data map to JSON and parsing it back with Gson. For a new message with a
 * positive companyId, a VIP visitor with roaming enabled has the message's history applied to the
 * stored chat. After that, a roam request is started for any VIP visitor. Unlike the mt 605 and
 * 610 handlers, super.onMessage is not called here.
 */
package com.landaria.echatsdk.sdk.pro;

import android.util.Log;

import com.landaria.echatsdk.connect.model.receive.MT611RoamStatusMessage;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.datalib.entity.Chat;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

/**
 * mt = 611 漫游状态消息处理
 *
 */
public class RoamStatusHandler extends DataStreamHandler {

    @Override
    public void onMessage(ClientSessionChannel channel, Message message) {
        if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag("EChat_CM","[mt = 611] 处理注册对话后的消息漫游相关数据");
        }
        MT611RoamStatusMessage roamStatusMessage = GsonUtils.fromJson(GsonUtils.toJson(message.getDataAsMap()), MT611RoamStatusMessage.class);

        String uid = EChatCore.getInstance().getVisitorId();
        long companyId = roamStatusMessage.getCompanyId();
        boolean vip = EChatCore.getInstance().isVip();


        if (DebugFlags.verbose) {
            LogUtils.iTag("EChat_CM", "[mt = 611] ", GsonUtils.toJson(message));
        }
        // A duplicate bin or a non-positive companyId skips only the history step; the requestRoam
        // call below still runs.
        if (!isMessageDeduplicate(roamStatusMessage.getBin()) && companyId > 0) {
            // chat is null when no row exists yet for this visitor and company, and it is passed
            // to activeWebsocketHistory unchanged.
            Chat chat = EChatCore.getInstance().getChatRepository().findByVisitorAndCompany(uid, companyId);

            ChatRoamManager manager = ChatRoamManager.getInstance();
            if (vip && manager.isRoamEnabled()) {
                if (DebugFlags.verbose) {
                    Log.i("EChat_CM", "[mt = 611] 开始处理数据 chat -> " + GsonUtils.toJson(chat) + "\n history list -> " + GsonUtils.toJson(roamStatusMessage.getHistory()));
                }

                // 激活历史消息
                manager.activeWebsocketHistory(chat, roamStatusMessage.getHistory(), "611");
            }
        }

        // Runs for every 611 message from a VIP visitor, duplicates included.
        if (EChatCore.getInstance().isVip()) {
            if (DebugFlags.verbose) {
                Log.i("EChat_CM", "[mt = 611] 开始主动漫游检测 或 拉取");
            }
            // 主动漫游检测 或 拉取
            ChatRoamManager.getInstance().requestRoam(true);
        }

        if (DebugFlags.verbose) {
            Log.i("EChat_CM", "[mt = 611] 结束");
        }
    }
}
