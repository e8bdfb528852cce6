package com.landaria.echatsdk.sdk.pro;

import android.util.Log;

import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.datalib.entity.Chat;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the forwardChatStatus payload for the page, carrying the chat with its unread count. The
 * static counters are shared by all instances and are not synchronized.
 */
public class ForwardChatStatusUseCase {

    /**
     * Unread count held in memory. It is added to the database count once, when clear is set.
     */
    public static int unreadCount;
    public static int lastMessageRowId = 0;

    public static void setUnreadCount(int unreadCountIn) {
        unreadCount = unreadCountIn;
    }

    public static void setLastMessageRowId(int rowId) {
        lastMessageRowId = rowId;
    }

    public static int getLastMessageRowId() {
        return lastMessageRowId;
    }

    public static int getUnreadCount() {
        return unreadCount;
    }

    public static int updateUnreadCount(int unreadCountIn) {
        unreadCount = unreadCountIn;
        return unreadCount;
    }

    public void queryForwardStatus(String visitorId, long companyId, Utils.Consumer<String> onSuccess) {
        queryForwardStatusWithCount(visitorId, companyId, onSuccess, false);
    }

    /**
     * Runs on the IO pool. onSuccess receives the built payload, or the payload with a null value
     * on cancel or failure.
     */
    public void queryForwardStatusWithCount(String visitorId, long companyId, Utils.Consumer<String> onSuccess, boolean clear) {
        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
            @Override
            public String doInBackground() throws Throwable {
                Chat chat = EChatCore.getInstance().getChatRepository().findByVisitorAndCompany(visitorId, companyId);
                // The database count depends on the last stored lastMessageRowId, so that value
                // must be set before this runs.
                Integer noForwardCount = EChatCore.getInstance().getMessageRepository().findRowId(
                        visitorId,
                        companyId,
                        ForwardChatStatusUseCase.getLastMessageRowId()
                );

                // With clear set, the held count is added once and then reset. Example: 3 from the
                // database plus 2 held gives 5 and leaves 0.
                if (clear && unreadCount > 0) {
                    if (DebugFlags.isLogEnabled()) {
                        Log.i("EChat_debug", "ForwardChatStatusUseCase unreadCount -> " + unreadCount);
                    }
                    int totalUnread = noForwardCount + ForwardChatStatusUseCase.unreadCount;
                    // clear
                    ForwardChatStatusUseCase.unreadCount = 0;
                    noForwardCount = totalUnread;
                }

                if (DebugFlags.isLogEnabled()) {
                    Log.i("EChat_debug", "ForwardChatStatusUseCase noForwardCount -> " + noForwardCount);
                }

                chat.setUnreadCount(noForwardCount);

                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("functionName", "forwardChatStatus");
                dataMap.put("value", chat);

                String eventData = GsonUtils.toJson(dataMap);

                return eventData;
            }

            @Override
            public void onSuccess(String result) {
                onSuccess.accept(result);
            }

            public void onCancel() {
                onSuccess.accept(emptyPayloadOf(ForwardChatStatusUseCase.this));
            }

            public void onFail(Throwable t) {
                onSuccess.accept(emptyPayloadOf(ForwardChatStatusUseCase.this));
            }
        });
    }

    /**
     * Static bridge so the anonymous task can build the empty payload.
     */
    public static String emptyPayloadOf(ForwardChatStatusUseCase useCase) {
        return useCase.buildEmptyPayload();
    }

    public final String buildEmptyPayload() {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("functionName", "forwardChatStatus");
        dataMap.put("value", null);
        return GsonUtils.toJson(dataMap);
    }
}
