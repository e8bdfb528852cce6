/*
 * Handles the server's wait-start message (type 697) for the current visitor. The raw message data
 * is converted to MT697WaitStartMessage, repeats are dropped by their bin value, and for a
 * positive companyId the visitor's chat with that company is created or updated with the new talk
 * id, then mirrored to chat roaming when roaming is on. Messages not dropped as duplicates are
 * then passed to the superclass.
 */
package com.landaria.echatsdk.sdk.pro;

import android.util.Log;

import com.landaria.echatsdk.connect.model.receive.MT697WaitStartMessage;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.datalib.entity.Chat;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

public class WaitStartMessageListener extends DataStreamHandler {

    @Override
    public void onMessage(ClientSessionChannel clientSessionChannel, final Message message) {
        // Converts via a JSON round trip, turning the message's data map into the typed model.
        MT697WaitStartMessage mt697WaitStartMessage = GsonUtils.fromJson(GsonUtils.toJson(message.getDataAsMap()), MT697WaitStartMessage.class);
        int bin = mt697WaitStartMessage.getBin();
        // 理论上，此处是可能重复的
        if (isMessageDeduplicate(bin)) {
            // A duplicate returns before the superclass call, so it is not passed on.
            return;
        }
        long companyId = mt697WaitStartMessage.getCompanyId();
        // A companyId of 0 or less skips all chat work but still reaches the superclass.
        if (companyId > 0) {
            long waitCompanyId = companyId;
            String talkId = mt697WaitStartMessage.getTalkId();
            Long mid = mt697WaitStartMessage.getMid();
            Chat findChat = EChatCore.getInstance().getChatRepository().findByVisitorAndCompany(EChatCore.getInstance().getVisitorId(), waitCompanyId);
            // A missing chat is created with both its creation time and update time set; an
            // existing one only has its time refreshed.
            boolean isNewChat = (findChat == null);
            if (isNewChat) {
                findChat = new Chat();
                findChat.setCreateTime(System.currentTimeMillis());
                findChat.updateTm();
                findChat.setVisitorId(EChatCore.getInstance().getVisitorId());
                findChat.setCompanyId(waitCompanyId);
            } else {
                findChat.updateTm();
            }

            findChat.setChatStatus(2);
            findChat.setTalkId(talkId);
            findChat.setTalkType(2);
            findChat.setHide(0);
            if (isNewChat) {
                // The generated row id is narrowed with toInt before being stored as the chat's
                // echatId.
                long newChatId = EChatCore.getInstance().getChatRepository().insert(findChat);
                findChat.setEchatId(toInt(newChatId));
                Log.i("EChat_CM", "mt = 697 save new chat chatId -> " + newChatId + ", companyId -> " + findChat.getCompanyId());
            } else {
                EChatCore.getInstance().getChatRepository().updateChat(findChat);
            }
            LogUtils.iTag("EChat_CM", "mt = 697 update chat status");

            if (ChatRoamManager.getInstance().isRoamEnabled()) {
                // The talk is saved for roaming with the message's mid and time, after the local
                // chat has been stored.
                ChatRoamManager.getInstance().saveWebsocketTalk(findChat, mid, mt697WaitStartMessage.getTm());
            }
        }
        super.onMessage(clientSessionChannel, message);
    }
}
