/*
 * Handles the leave-start push. It rebuilds the data as an MT677LeaveStartMessage, drops
 * duplicates by bin, and for a positive company id finds or creates the visitor's chat with that
 * company. It then sets the chat's status, talk id and talk type, unhides it and saves it. The
 * chat also goes to ChatRoamManager when roaming is on, and the message is then passed to the
 * superclass handler.
 */
package com.landaria.echatsdk.sdk.pro;

import android.util.Log;

import com.landaria.echatsdk.connect.model.receive.MT677LeaveStartMessage;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.datalib.entity.Chat;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

public class LeaveStartMessageHandler extends DataStreamHandler {

    @Override
    public void onMessage(ClientSessionChannel channel, Message message) {
        MT677LeaveStartMessage leaveStartMessage = GsonUtils.fromJson(GsonUtils.toJson(message.getDataAsMap()),
                MT677LeaveStartMessage.class);

        long companyId = leaveStartMessage.getCompanyId();

        // 消息去重
        if (isMessageDeduplicate(leaveStartMessage.getBin())) {
            // A duplicate stops here, so neither the chat update nor the superclass handling runs
            // for it.
            return;
        }

        // A company id of 0 or less skips all chat work, yet the message is still passed to the
        // superclass below.
        if (companyId > 0) {
            String talkId = leaveStartMessage.getTalkId();
            Long mid = leaveStartMessage.getMid();

            Chat chat = EChatCore.getInstance().getChatRepository().findByVisitorAndCompany(EChatCore.getInstance().getVisitorId(), companyId);

            // 是否会话
            boolean sessionExist = true;

            if (chat == null) {
                chat = new Chat();

                chat.setCreateTime(System.currentTimeMillis());

                chat.setVisitorId(EChatCore.getInstance().getVisitorId());

                chat.setCompanyId(companyId);

                sessionExist = false;
            }

            // 更新时间
            chat.updateTm();

            chat.setChatStatus(2);

            chat.setTalkId(talkId);

            chat.setTalkType(3);

            // 重置隐藏为显示
            chat.setHide(0);

            if (!sessionExist) {

                // A new chat is inserted and the id returned by insert is stored back on the
                // object; an existing chat is updated in place instead.
                long chatId = EChatCore.getInstance().getChatRepository().insert(chat);

                chat.setEchatId(toInt(chatId));

                Log.i("EChat_CM", "mt = 677 save new chat chatId -> " + chatId + ", companyId -> " + chat.getCompanyId());

            } else {

                EChatCore.getInstance().getChatRepository().updateChat(chat);
            }

            LogUtils.iTag("EChat_CM", "mt = 677 update chat status");

            if (ChatRoamManager.getInstance().isRoamEnabled()) {

                ChatRoamManager.getInstance().saveWebsocketTalk(chat, mid, leaveStartMessage.getTm());
            }
        }

        super.onMessage(channel, message);
    }
}
