/*
 * Builds the forwardHistoryMessage JSON for the page and marks the loaded messages as forwarded.
 * call loads recent messages, reverses their order and drops those with show == 0. It then passes
 * the remaining unforwarded echat ids to updateForwardStatus with status 1 and clears the
 * conversation's unread count. ForwardHistoryTask runs it inside a database transaction.
 */
package com.landaria.echatsdk.sdk.pro;

import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.datalib.entity.ChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ForwardHistoryCallable implements Callable<String> {

    public final ForwardHistoryTask task;

    public ForwardHistoryCallable(ForwardHistoryTask task) {
        this.task = task;
    }

    @Override
    public String call() throws Exception {
        List<ChatMessage> chatMessages = EChatCore.getInstance().getMessageRepository().loadRecentMessages(task.mid, task.visitorId, task.companyId, task.selectCount);
        // Reverses in place, so loadRecentMessages must return a modifiable list. The iterator
        // removal below needs the same.
        Collections.reverse(chatMessages);

        Map<String, Object> data = new HashMap<>();
        data.put("functionName", "forwardHistoryMessage");

        if (chatMessages.size() > 0) {
            Iterator<ChatMessage> chatMessageIterator = chatMessages.iterator();
            while (chatMessageIterator.hasNext()) {
                ChatMessage message = chatMessageIterator.next();
                // Hidden messages are removed before the id collection below, so they are neither
                // sent to the page nor marked forwarded.
                if (message.getShow() == 0) {
                    if (DebugFlags.isDebugEnabled()) {
                        LogUtils.iTag("EChat_Bridge", "[JSBridge] GetChatMessage H5 no need this msg", GsonUtils.toJson(message));
                    }

                    chatMessageIterator.remove();
                }
            }

            data.put("value", chatMessages);
        } else {
            data.put("value", new ArrayList<ChatMessage>());
        }

        List<Long> echatIds = new ArrayList<>();
        for (ChatMessage message : chatMessages) {
            if (message.getIsForward() == 0) {

                echatIds.add((long) message.getEchatId());
            }
        }

        // Unread bookkeeping happens only for a first-page request (mid <= 0). With unforwarded
        // ids [5, 7, 9], the last row id becomes 9 and the unread count 3; any other case resets
        // the count to 0.
        if (echatIds.size() > 0 && task.mid <= 0) {
            if (DebugFlags.isLogEnabled()) {
                LogUtils.iTag("EChat_Bridge", "ForwardChatStatusUseCase -> " + GsonUtils.toJson(echatIds) + ", count -> " + echatIds.size());
            }

            ForwardChatStatusUseCase.setLastMessageRowId(echatIds.get(echatIds.size() - 1).intValue());
            ForwardChatStatusUseCase.unreadCount = echatIds.size();
        } else {
            ForwardChatStatusUseCase.setUnreadCount(0);
        }

        EChatCore.getInstance().getMessageRepository().updateForwardStatus(1, echatIds);
        EChatCore.getInstance().getChatRepository().clearUnreadCount(task.visitorId, task.companyId.longValue());

        return GsonUtils.toJson(data);
    }
}
