/*
 * Handles the robot-start data stream message: it keeps or creates the visitor's Chat for the
 * message's company, sets its status, talk id and type, saves it, records the talk for roaming
 * when roaming is on, and then passes the message on to the superclass.
 */
package com.landaria.echatsdk.sdk.pro;

import android.util.Log;

import com.landaria.echatsdk.connect.model.receive.MT687RobotStartMessage;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.datalib.entity.Chat;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

public class RobotStartMessageHandler extends DataStreamHandler {

    @Override
    public void onMessage(ClientSessionChannel clientSessionChannel, Message message) {
        // The raw data map is round-tripped through JSON to fill the typed message.
        MT687RobotStartMessage statusMessage = GsonUtils.fromJson(GsonUtils.toJson(message.getDataAsMap()), MT687RobotStartMessage.class);

        long companyId = statusMessage.getCompanyId();
        // When isMessageDeduplicate reports the bin, the method returns here, skipping both
        // persistence and the superclass call.
        if (isMessageDeduplicate(statusMessage.getBin())) {
            return;
        }

        // A company id of 0 or less skips the chat update but still reaches the superclass.
        if (companyId > 0) {
            String talkId = statusMessage.getTalkId();
            Long mid = statusMessage.getMid();
            Chat chat = EChatCore.getInstance().getChatRepository().findByVisitorAndCompany(EChatCore.getInstance().getVisitorId(), companyId);
            boolean isNew = chat == null;
            if (isNew) {
                chat = new Chat();
                chat.setCreateTime(System.currentTimeMillis());
                chat.updateTm();
                chat.setVisitorId(EChatCore.getInstance().getVisitorId());
                chat.setCompanyId(companyId);
            } else {
                chat.updateTm();
            }

            // These values are applied to new and existing chats alike, so an existing chat is
            // unhidden and its talk id replaced.
            chat.setChatStatus(2);
            chat.setTalkId(talkId);
            chat.setTalkType(5);
            chat.setHide(0);

            //save
            if (isNew) {
                long chatId = EChatCore.getInstance().getChatRepository().insert(chat);
                chat.setEchatId(toInt(chatId));
                Log.i("EChat_CM", "mt = 687 save new chat chatId -> " + chatId + ", companyId -> " + chat.getCompanyId());
            } else {
                EChatCore.getInstance().getChatRepository().updateChat(chat);
            }
            LogUtils.iTag("EChat_CM", "mt = 687 update chat status");

            if (ChatRoamManager.getInstance().isRoamEnabled()) {
                ChatRoamManager.getInstance().saveWebsocketTalk(chat, mid, statusMessage.getTm());
            }
        }
        super.onMessage(clientSessionChannel, message);
    }
}
