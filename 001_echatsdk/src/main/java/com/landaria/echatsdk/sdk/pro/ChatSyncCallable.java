/*
 * Builds the JSON payload that hands one visitor and company's stored chat messages to the web
 * page. It reads the lowest mid kept on the chat record and fetches messages up to the newest mid.
 * It then reverses them and wraps them under forwardSyncChatMessage. Finally it passes the
 * echatIds of messages whose isForward is 0 to countByForwardStatus with 1. SyncMessageTask runs
 * it inside a Room transaction after ConfigSyncCallable.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.collection.ArrayMap;

import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.landaria.echatsdk.datalib.entity.ChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 同步聊天消息的事务
 * 注意，必须在事务中触发
 */
public class ChatSyncCallable implements Callable<String> {

    public final SyncMessageTask task;

    public ChatSyncCallable(SyncMessageTask task) {
        this.task = task;
    }

    @Override
    public String call() throws Exception {
        ValidatingChatDataSource mChatDao = EChatCore.getInstance().getChatRepository();
        ChatMessageRepository messageRepository = EChatCore.getInstance().getMessageRepository();

        // minMid 不大于 0 时不返回聊天消息
        Long minMid = mChatDao.findByVisitorAndCompany(task.visitorId, task.companyId).getMinMid();
        List<ChatMessage> chatMessageList;
        ArrayMap<String, Object> fromServiceChatMap;
        if (minMid <= 0) {
            chatMessageList = new ArrayList<>();
        } else {
            // For example, a minMid of 5 and a latest mid of 9 pass the range 5 to 9 to
            // getMessagesInRange.
            long maxMid = messageRepository.getLatestMid(task.visitorId, task.companyId);
            chatMessageList = messageRepository.getMessagesInRange(task.visitorId, task.companyId, minMid, maxMid);
        }
        // Reverses the order the repository returned; on the empty branch this does nothing.
        Collections.reverse(chatMessageList);
        fromServiceChatMap = new ArrayMap<>();
        fromServiceChatMap.put("functionName", "forwardSyncChatMessage");
        fromServiceChatMap.put("value", chatMessageList);

        List<ChatMessage> forwardDataList = chatMessageList;
        // 执行后更新 forward
        List<Long> ids = new ArrayList<>();
        for (ChatMessage chatMessage : forwardDataList) {
            if (chatMessage.getIsForward() == 0) {
                ids.add((long) chatMessage.getEchatId());
            }
        }
        // Runs even when ids is empty, and its return value is not used.
        messageRepository.countByForwardStatus(1, ids);

        return GsonUtils.toJson(fromServiceChatMap);
    }
}
