/*
 * Moves a visitor's local data from an anonymous id to a member id when an mt = 923 message
 * arrives. onMessage unwraps the payload, drops duplicates by their bin value, and runs
 * mergeVisitorData inside one Room transaction. The merge handles each anonymous chat and config
 * row in one of two ways: it folds the row into the member's matching row when one exists, or else
 * re-keys it to the member id. It also re-keys every message. It then switches the cached visitor
 * id, broadcasts the change and resubscribes channels for the new id.
 */
package com.landaria.echatsdk.sdk.pro;

import android.text.TextUtils;

import androidx.room.RoomDatabase;

import com.landaria.echatsdk.broadcast.UserStatusReceiver;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.datalib.entity.ConfigMessage;

import java.util.List;
import java.util.Map;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

/**
 * mt = 923,匿名访客转会员
 */
public class AnonymousVisitorMerger extends DataStreamHandler {

    /**
     * 合并数据
     */
    public static void mergeVisitorData(String oldVisitorId, String newVisitorId) {
        // Nothing to do without a target id or when both ids match; a null old id with a non-empty
        // new id still proceeds, since equals(null) is false.
        if (TextUtils.isEmpty(newVisitorId) || newVisitorId.equals(oldVisitorId)) {
            return;
        }
        if (DebugFlags.isConnectDebug()) {
            LogUtils.iTag("EChat_CM", "mt = 923, 匿名转会员, " + "oldVisitorId: " + oldVisitorId + ", newVisitorId: " + newVisitorId);
        }

        //查询所有匿名的会话
        List<Chat> chatList = EChatCore.getInstance().getChatRepository().findByVisitor(oldVisitorId);
        // All three lists are read before any write, so rows re-keyed below are not picked up
        // again by these queries.
        List<ChatMessage> chatMessages = EChatCore.getInstance().getMessageRepository().getMessagesByVisitor(oldVisitorId);
        List<ConfigMessage> configList = EChatCore.getInstance().getSessionRepository().findMessagesByVisitor(oldVisitorId);

        for (Chat chat : chatList) {
            // Matching is per company: each anonymous chat is paired only with member chats that
            // have its own company id.
            List<Chat> visitorChatList = EChatCore.getInstance().getChatRepository().findAllByVisitorAndCompany(newVisitorId, chat.getCompanyId());
            if (visitorChatList.size() > 0) {
                //会员数据已存在 将匿名数据覆盖到会员数据上
                Chat visitorChat = visitorChatList.get(0);
                // The merged chat is made visible again even if the member copy had been hidden.
                visitorChat.setHide(0);
                // The anonymous last message wins when its updateTime is at least the member
                // chat's, compared before updateTm().
                if (chat.getUpdateTime() >= visitorChat.getUpdateTime()) {
                    visitorChat.setLastMessage(chat.getLastMessage());
                }
                visitorChat.updateTm();
                // Unread counts add up, e.g. member 3 plus anonymous 2 gives 5; a zero or negative
                // anonymous count leaves the member's count as it is.
                if (chat.getUnreadCount() > 0) {
                    visitorChat.setUnreadCount(visitorChat.getUnreadCount() + chat.getUnreadCount());
                }
                // From here on, the anonymous chat's session fields, status, icon, title and top
                // flag replace the member's values outright.
                visitorChat.setCanChatNow(chat.getCanChatNow());
                visitorChat.setTalkId(chat.getTalkId());
                visitorChat.setTalkType(chat.getTalkType());
                visitorChat.setStaffId(chat.getStaffId());
                visitorChat.setChatStatus(chat.getChatStatus());
                visitorChat.setStatus(chat.getStatus());
                visitorChat.setIcon(chat.getIcon());
                visitorChat.setTitle(chat.getTitle());
                visitorChat.setTop(chat.getTop());
                if (DebugFlags.connectDebug) {
                    LogUtils.iTag("EChat_CM", "mt = 923, 匿名转会员, 更新匿名Chat数据到会员 " + GsonUtils.toJson(visitorChat));
                }
                EChatCore.getInstance().getChatRepository().insert(visitorChat);
                if (DebugFlags.connectDebug) {
                    LogUtils.iTag("EChat_CM", "mt = 923, 匿名转会员, 删除匿名Chat " + GsonUtils.toJson(chat));
                }
                // Deleted only after the member row has been written, so the anonymous data is not
                // removed before it has been copied.
                EChatCore.getInstance().getChatRepository().deleteChat(chat);
                // Only the first member chat is kept; e.g. with three matches, index 0 is removed
                // from the list and the remaining two are deleted.
                if (visitorChatList.size() > 1) {
                    visitorChatList.remove(0);
                    if (DebugFlags.connectDebug) {
                        LogUtils.iTag("EChat_CM", "mt = 923, 匿名转会员, 删除多余Chat数据 Size: " + visitorChatList.size());
                    }
                    EChatCore.getInstance().getChatRepository().deleteChats(visitorChatList);
                }
            } else {
                //会员数据不存在 修改visitorId
                chat.setVisitorId(newVisitorId);
                // Without a member chat, the anonymous row itself survives, re-keyed to the new id
                // and with its time refreshed before it is written back.
                chat.updateTm();
                if (DebugFlags.connectDebug) {
                    LogUtils.iTag("EChat_CM", "mt = 923, 匿名转会员, 更新匿名Chat中的visitorId " + GsonUtils.toJson(chat));
                }
                EChatCore.getInstance().getChatRepository().insert(chat);
            }
        }

        for (ChatMessage chatMessage : chatMessages) {
            //直接修改visitorId即可
            chatMessage.setVisitorId(newVisitorId);
        }
        // Messages are never merged: every one is re-keyed and all are saved in a single
        // replaceMessages call, which also runs when the list is empty.
        EChatCore.getInstance().getMessageRepository().replaceMessages(chatMessages);

        for (ConfigMessage configMessage : configList) {
            // Config rows are matched on new visitor, company and mt together, so each message
            // type of a company is folded separately.
            List<ConfigMessage> visitorConfigList = EChatCore.getInstance().getSessionRepository().findMessagesByType(newVisitorId, configMessage.getCompanyId(), configMessage.getMt());
            if (visitorConfigList.size() > 0) {
                //会员数据已存在 将匿名数据覆盖到会员数据上
                ConfigMessage visitorConfig = visitorConfigList.get(0);
                // Only the data and the forward and public flags are copied; the member row keeps
                // its other fields.
                visitorConfig.setData(configMessage.getData());
                visitorConfig.setIsForward(configMessage.getIsForward());
                visitorConfig.setIsPublic(configMessage.getIsPublic());
                visitorConfig.updateTm();
                if (DebugFlags.connectDebug) {
                    LogUtils.iTag("EChat_CM", "mt = 923, 匿名转会员, 更新匿名Config数据到会员 " + GsonUtils.toJson(visitorConfig));
                }
                EChatCore.getInstance().getSessionRepository().insertMessage(visitorConfig);
                if (DebugFlags.connectDebug) {
                    LogUtils.iTag("EChat_CM", "mt = 923, 匿名转会员, 删除匿名Config " + GsonUtils.toJson(configMessage));
                }
                //删除匿名的 Config
                EChatCore.getInstance().getSessionRepository().deleteMessage(configMessage);
                // As with chats, only the first matching member config survives and any further
                // matches are deleted.
                if (visitorConfigList.size() > 1) {
                    visitorConfigList.remove(0);
                    if (DebugFlags.connectDebug) {
                        LogUtils.iTag("EChat_CM", "mt = 923, 匿名转会员, 删除多余Config数据 " + visitorConfigList.size());
                    }
                    EChatCore.getInstance().getSessionRepository().deleteMessages(visitorConfigList);
                }
            } else {
                //会员数据不存在 修改visitorId
                configMessage.setVisitorId(newVisitorId);
                configMessage.updateTm();
                if (DebugFlags.connectDebug) {
                    LogUtils.iTag("EChat_CM", "mt = 923, 匿名转会员, 更新匿名Config中的visitorId " + GsonUtils.toJson(configMessage));
                }
                EChatCore.getInstance().getSessionRepository().insertMessage(configMessage);
            }
        }

        //更新本地缓存到新的visitorId上
        EChatCore.getInstance().setVisitorId2(newVisitorId);
        // Tells the app's listeners, in whichever process they are, that the visitor is now a member.
        UserStatusReceiver.sendUserStatusChanged(EChatCore.getInstance().getApplication(), oldVisitorId, newVisitorId);

        // Channel resubscription comes last, after the rows and the cached id have moved to the
        // new visitor.
        if (DebugFlags.connectDebug) {
            LogUtils.iTag("EChat_CM", "mt = 923, 匿名转会员, 数据修改完毕 开始退订");
        }
        //退订旧频道
        ChatConnector.InstanceHolder.getInstance().resubscribeChannelForVisitor(newVisitorId);
    }

    /**
     * Runs the merge directly on the caller's thread, without the Room transaction that onMessage
     * wraps around it.
     */
    public static void mergeVisitor(final String oldVisitorId, final String newVisitorId) {
        mergeVisitorData(oldVisitorId, newVisitorId);
    }

    @Override
    public void onMessage(ClientSessionChannel channel, Message message) {
        // A message whose data, or data map, is null is ignored without logging.
        if (message.getData() != null && message.getDataAsMap() != null) {
            onMessage(channel, message.getDataAsMap());
        }
    }

    @Override
    public void onMessage(ClientSessionChannel channel, Map<String, Object> mapData) {
        if (DebugFlags.isConnectDebug()) {
            LogUtils.iTag("EChat_CM", "mt = 923, 匿名转会员, " + GsonUtils.toJson(mapData));
        }
        // A repeat reported by isMessageDeduplicate for this bin stops here, before any data is
        // touched.
        int bin = toInt(getMapValue(mapData, "bin"));
        if (isMessageDeduplicate(bin)) {
            return;
        }
        if (mapData.containsKey("newVisitorId") && mapData.containsKey("oldVisitorId")) {
            // String.valueOf turns a key that is present but null into the text "null", which
            // passes the emptiness check in mergeVisitorData.
            final String newVisitorId = String.valueOf(mapData.get("newVisitorId"));
            final String oldVisitorId = String.valueOf(mapData.get("oldVisitorId"));
            ((RoomDatabase) EChatCore.getInstance().getDatabase()).runInTransaction(new Runnable() {
                @Override
                public void run() {
                    // Inside runInTransaction the merge's database writes commit together, and an
                    // exception rolls them back before propagating.
                    AnonymousVisitorMerger.mergeVisitorData(oldVisitorId, newVisitorId);
                }
            });
        } else {
            // A payload lacking either id is dropped, and is logged only when connect debug is on.
            if (DebugFlags.connectDebug) {
                LogUtils.wTag("EChat_CM", "mt = 923 后端数据异常");
            }
        }
    }

}
