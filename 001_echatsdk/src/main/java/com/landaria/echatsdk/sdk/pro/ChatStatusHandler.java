/*
 * Reconciles the locally stored chats with the server's list of currently open chats for this
 * visitor. The incoming data map is parsed into an MT690ChatStatusMessage. If that message lists
 * no open chats, every stored chat of the visitor is zeroed and its incomplete roam talks are
 * dropped. Otherwise each listed company's chat is inserted or updated with status 2 and the
 * reported talk, and chats and incomplete talks of all other companies are cleared. The base
 * handler runs last, after the repository has been updated.
 */
package com.landaria.echatsdk.sdk.pro;

import android.util.Log;

import com.landaria.echatsdk.connect.model.receive.MT690ChatStatusMessage;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.core.utils.TimeUtils;
import com.landaria.echatsdk.datalib.entity.Chat;

import java.util.ArrayList;
import java.util.List;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

public class ChatStatusHandler extends DataStreamHandler {
    @Override
    public void onMessage(ClientSessionChannel clientSessionChannel, Message message) {
        if (DebugFlags.isConnectDebug()) {
            LogUtils.iTag("EChat_CM", "mt = 690 handle ChatStatus", GsonUtils.toJson(message));
        }
        MT690ChatStatusMessage chatStatusMessage =
            GsonUtils.fromJson(GsonUtils.toJson(message.getDataAsMap()), MT690ChatStatusMessage.class);
        String visitorInfoId = EChatCore.getInstance().getVisitorId();
        ChatRoamManager roamManager = ChatRoamManager.getInstance();
        // newDevice becomes the needSync value written to chats below, so a value of 1 marks their
        // history for syncing.
        int needSyncHistory = chatStatusMessage.getNewDevice();
        if (needSyncHistory > 1) {
            // Values above 1 are treated as 0
            needSyncHistory = 0;
        }
        // In the reset branch this ends up holding every stored company and is only logged; in the
        // open-chat branch it becomes the exclusion list for the cleanup at the end.
        ArrayList<Long> companyList = new ArrayList<>();
        if (chatStatusMessage.getCurrentChatInfoList() == null || chatStatusMessage.getCurrentChatInfoList().size() == 0) {
            // No chat opened, reset all chat status
            if (DebugFlags.connectLogEnabled) {
                LogUtils.iTag("EChat_CM", "mt = 690 No chat opened and reset chat status");
            }
            List<Chat> chatList = EChatCore.getInstance().getChatRepository().findByVisitor(EChatCore.getInstance().getVisitorId());
            for (Chat chat : chatList) {
                companyList.add(chat.getCompanyId());
                chat.setNeedSync(0);
                chat.setChatStatus(0);
                chat.setMinMid(0L);
                // 客户状态变化后更新时间
                chat.setUpdateTime(TimeUtils.getNowMills());
                EChatCore.getInstance().getChatRepository().updateChat(chat);
            }
            roamManager.removeIncompleteTalks(visitorInfoId);
            if (DebugFlags.connectLogEnabled) {
                LogUtils.iTag("EChat_CM", "mt = 690 after foreach list:" ,chatList);
            }
        }
        // This condition is the exact negation of the one above, so exactly one of the two
        // branches runs per message.
        if (chatStatusMessage.getCurrentChatInfoList() != null &&
                chatStatusMessage.getCurrentChatInfoList().size() > 0) {
            // Roam history is saved and activated only when the visitor is VIP and roaming is
            // enabled; otherwise only the chat rows change.
            boolean needTS = EChatCore.getInstance().isVip();
            for (MT690ChatStatusMessage.ChatInfo chatInfo : chatStatusMessage.getCurrentChatInfoList()) {
                Chat chat =
                        EChatCore.getInstance().getChatRepository().findByVisitorAndCompany(visitorInfoId, chatInfo.getCompanyId());
                boolean isNew = chat == null;
                if (isNew) {
                    chat = new Chat();
                    chat.setCreateTime(System.currentTimeMillis());
                    chat.updateTm();
                    chat.setVisitorId(EChatCore.getInstance().getVisitorId());
                    chat.setCompanyId(chatInfo.getCompanyId());
                    chat.setNeedSync(needSyncHistory);
                } else {
                    // A pending sync flag is never cleared here; for example, a stored needSync of
                    // 1 with an incoming 0 stays 1, while a stored 0 takes the incoming value.
                    if (chat.getNeedSync() == 0) {
                        chat.setNeedSync(needSyncHistory);
                    }
                    chat.updateTm();
                }
                chat.setChatStatus(2);
                chat.setTalkId(chatInfo.getTalkId());
                chat.setTalkType(chatInfo.getTalkType());
                if (isNew) {
                    // The returned row id is narrowed by toInt and put on the in-memory chat, so
                    // the roam calls below receive a chat carrying that id.
                    long chatId = EChatCore.getInstance().getChatRepository().insert(chat);
                    chat.setEchatId(toInt(chatId));
                    Log.i("EChat_CM", "mt = 690 save new chat chatId -> " + (chatId) + ", companyId -> " + chatInfo.getCompanyId());
                } else {
                    EChatCore.getInstance().getChatRepository().updateChat(chat);
                }
                companyList.add(chatInfo.getCompanyId());
                if (needTS && roamManager.isRoamEnabled()) {
                    roamManager.saveWebsocketTalk(chat, chatStatusMessage.getMid(), chatStatusMessage.getTm());
                    roamManager.activeWebsocketHistory(chat, chatInfo.getHistory(), "690");
                }
            }
            if (!companyList.isEmpty()) {
                // Writes the zero arguments (0, 0, 0L) to every chat of this visitor whose company
                // is not in companyList, so a chat the server no longer reports stops showing as
                // open.
                EChatCore.getInstance().getChatRepository().updateStatusExcludingCompanies(visitorInfoId, 0,
                        0, 0L,
                        companyList);
                roamManager.removeIncompleteTalksExcluding(visitorInfoId, companyList);
            }
        }
        if (DebugFlags.connectLogEnabled) {
            LogUtils.iTag("EChat_CM", "mt = 690 handle all alive chat", companyList);
        }
        super.onMessage(clientSessionChannel, message);
    }
}
