/*
 * Handles the mt 610 chat-status update. It first drops repeated messages by their bin value. It
 * then writes status, canChatNow and chatStatus onto the current visitor's Chat row for the given
 * company, inserting the row if none exists yet. Afterwards the message is passed on to the parent
 * handler.
 */
package com.landaria.echatsdk.sdk.pro;

import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.datalib.entity.Chat;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

public class ChatStatusUpdateHandler extends DataStreamHandler {

    @Override
    public void onMessage(ClientSessionChannel channel, Message message) {
        int dedupBin = toInt(getMessageValue(message, "bin"));
        // A duplicate bin returns before super.onMessage, so a repeated message is not forwarded
        // either.
        if (isMessageDeduplicate(dedupBin)) return;

        long companyId = toLong(getMessageValue(message, "companyId"));

        // A companyId of zero or below skips the write but still forwards the message.
        if (companyId > 0) {
            int status = toInt(getMessageValue(message, "status"));
            int canChatNow = toInt(getMessageValue(message, "canChatNow"));
            int chatStatus = toInt(getMessageValue(message, "chatStatus"));

            String visitorId = EChatCore.getInstance().getVisitorId();
            Chat chat = EChatCore.getInstance().getChatRepository().findByVisitorAndCompany(visitorId, companyId);
            // 首次产生对话
            boolean firstTime = null == chat;
            // Same insert-or-update split as the mt 605 handler: a missing row gets a creation
            // time and its visitor and company ids before the shared fields are set.
            if (firstTime) {
                chat = new Chat();
                chat.setCreateTime(System.currentTimeMillis());
                chat.updateTm();
                chat.setVisitorId(EChatCore.getInstance().getVisitorId());
                chat.setCompanyId(companyId);
            } else {
                chat.updateTm();
            }
            chat.setChatStatus(chatStatus);
            chat.setStatus(status);
            chat.setCanChatNow(canChatNow);

            if (firstTime) {
                EChatCore.getInstance().getChatRepository().insert(chat);
            } else {
                EChatCore.getInstance().getChatRepository().updateChat(chat);
            }

            LogUtils.iTag("EChat_CM", "mt = 610 update chat status");
        }
        super.onMessage(channel, message);
    }

}
