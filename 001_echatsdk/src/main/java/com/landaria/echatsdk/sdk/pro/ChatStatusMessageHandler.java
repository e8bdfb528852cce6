/*
 * Handles the mt 605 chat-status push. It reads companyId, talkType and talkId, then creates or
 * refreshes the current visitor's Chat row for that company. It resets the row's status and
 * minimum message id and stores the new talk id and type. Finally it clears that company's
 * incomplete talks from ChatRoamManager before passing the message to the parent handler.
 */
package com.landaria.echatsdk.sdk.pro;

import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.datalib.entity.Chat;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

public class ChatStatusMessageHandler extends DataStreamHandler {

    @Override
    public void onMessage(ClientSessionChannel channel, Message message) {
        long companyId = toLong(getMessageValue(message, "companyId"));
        int talkType = toInt(getMessageValue(message, "talkType"));
        String talkId = toText(getMessageValue(message, "talkId"));

        // A companyId of zero or below skips all storage work, but the message still reaches
        // super.onMessage below; unlike the mt 610 handler there is no bin deduplication here.
        if (companyId > 0) {
            String visitorId = EChatCore.getInstance().getVisitorId();
            Chat chat = EChatCore.getInstance().getChatRepository().findByVisitorAndCompany(visitorId, companyId);
            // 首次产生对话
            boolean firstTime = null == chat;
            if (firstTime) {
                chat = new Chat();
                chat.setCreateTime(System.currentTimeMillis());
                chat.updateTm();
                chat.setVisitorId(EChatCore.getInstance().getVisitorId());
                chat.setCompanyId(companyId);
            } else {
                chat.updateTm();
            }
            // Status and minMid are reset to 0 on both the insert and the update path.
            chat.setChatStatus(0);
            chat.setMinMid(0L);
            chat.setTalkId(talkId);
            chat.setTalkType(talkType);
            if (firstTime) {
                EChatCore.getInstance().getChatRepository().insert(chat);
            } else {
                EChatCore.getInstance().getChatRepository().updateChat(chat);
            }

            LogUtils.iTag("EChat_CM", "mt = 605 update chat status");
            // Runs only after the row has been written, using the visitor and company ids now
            // stored on the chat.
            ChatRoamManager.getInstance().removeIncompleteTalksForCompany(chat.getVisitorId(), chat.getCompanyId());
        }
        super.onMessage(channel, message);
    }

}
