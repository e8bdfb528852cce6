/*
 * Declares reads, writes and deletes of ChatMessage rows, most of them scoped by a visitor uid
 * plus a company id and picked out by mid, row id, bridge id, client file id, identity key or
 * echat id. Some reads come back as LiveData for observers, and forward status is read and written
 * for a list of row ids at once.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.landaria.echatsdk.datalib.entity.ChatMessage;

import java.util.List;

/**
 * Message storage contract. Plain methods return their results directly. The Async methods report
 * through MessageCallback or MessageListCallback, where onDataNotAvailable signals no data.
 */
public interface ChatMessageDataSource {

    interface MessageCallback {
        void onMessageLoaded(ChatMessage message);

        void onDataNotAvailable();
    }

    interface MessageListCallback {
        void onMessagesLoaded(List<ChatMessage> messages);

        void onDataNotAvailable();
    }

    void saveMessage(@NonNull ChatMessage msg);

    void saveMessages(@NonNull List<ChatMessage> messages);

    void updateMessage(@NonNull ChatMessage msg);

    void insertMessage(@NonNull ChatMessage msg);

    void replaceMessages(@NonNull List<ChatMessage> messages);

    void updateForwardStatus(int forwardStatus, List<Long> rowIds);

    Integer countByForwardStatus(int forwardStatus, List<Long> rowIds);

    /**
     * Argument order differs between loads: here the mid follows visitor and company, while
     * loadMessagesAsync and loadRecentMessages put it first, so check the order when calling.
     */
    List<ChatMessage> loadMessagesFromMid(String visitorUid, Long companyId, Long mid, Integer limit);

    void loadMessagesAsync(Integer localMessageStartMid, String visitorUid, Long companyId, Integer limit, @NonNull MessageListCallback callback);

    ChatMessage getMessageByMid(String visitorUid, Long companyId, Integer mid);

    /**
     * Takes any number of echat ids as varargs, including none.
     */
    List<ChatMessage> getMessagesByEchatIds(String... echatIds);

    List<ChatMessage> loadRecentMessages(Long mid, String visitorUid, Long companyId, Integer limit);

    List<ChatMessage> getMessagesInRange(String visitorUid, Long companyId, Long startMid, Long endMid);

    ChatMessage getMessageByRowId(Integer rowId);

    Long queryMidOffset(String visitorUid, Long companyId, Long mid, Integer limit);

    void loadMessageByBridgeIdAsync(String visitorUid, Long companyId, String bridgeId, @Nullable MessageCallback callback);

    ChatMessage getMessageByBridgeId(String visitorUid, Long companyId, String bridgeId);

    ChatMessage getMessageByRowIdForVisitor(String visitorUid, Long companyId, Integer rowId);

    ChatMessage getMessageByClientFileId(String visitorUid, Long companyId, String fileId);

    ChatMessage getMessageByIdentityKey(String visitorUid, Long companyId, String identityKey);

    /**
     * Takes no visitor or company, unlike the scoped async load above.
     */
    void loadAllMessagesAsync(@NonNull MessageListCallback callback);

    List<ChatMessage> getMessagesByVisitor(@NonNull String currentVisitorUid);

    LiveData<List<ChatMessage>> observeMessages(String visitorUid, Long companyId);

    List<ChatMessage> getMessagesForVisitor(String visitorUid, Long companyId);

    LiveData<Integer> observeUnreadCount(String visitorUid, Long companyId);

    Integer findRowId(String visitorUid, Long companyId, Integer rowId);

    /**
     * Returns a primitive long, so unlike the boxed getters it cannot report absence as null.
     */
    long getLatestMid(String visitorUid, Long companyId);

    Long getLatestCreateTime(String visitorUid);

    int deleteByMessageType(String visitorUid, Long companyId, String messageType);

    int deleteByRowId(Integer rowId, String visitorUid, Long companyId);

    /**
     * Takes no visitor or company argument, unlike the other deletes.
     */
    void clearMessages();

    Integer countMessagesInRange(String visitorUid, Long companyId, Long startMid, Long endMid);
}
