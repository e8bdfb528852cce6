/*
 * Contract for chat rows, each addressed by a visitor uid and a company id or by an echat id,
 * covering inserts, lookups, unread counters, sync and status flags, hiding and deletes.
 * ChatRepository runs each call against ChatDao, while ValidatingChatDataSource checks arguments
 * and then passes calls to another ChatDataSource. insertAllAsync and the CountCallback form of
 * sumUnreadCount report their result through a callback rather than a return value.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.landaria.echatsdk.datalib.entity.Chat;

import java.util.List;

public interface ChatDataSource {

    /**
     * Receives the row ids produced by insertAllAsync; ChatRepository passes on the list that
     * ChatDao.insertAll returns.
     */
    interface RowIdsCallback {

        void onResult(List<Long> rowIds);

    }

    interface ChatCallback {

        void onResult(Chat chat);

        void onError();

    }

    interface ChatListCallback {

        void onResult(List<Chat> chats);

        void onError();

    }

    interface CountCallback {

        void onResult(int count);

    }

    /**
     * Returns a long; ChatRepository passes ChatDao.insert's value back unchanged.
     */
    long insert(@NonNull Chat chat);

    void insertAll(@NonNull List<Chat> chats);

    void insertAllAsync(@NonNull List<Chat> chats, @NonNull RowIdsCallback callback);

    void updateChat(@NonNull Chat chat);

    void updateChats(@NonNull List<Chat> chatList);

    Chat findByVisitorAndCompany(@Nullable String visitorUid, long companyId);

    Chat findByEchatId(@Nullable Integer echatId);

    List<Chat> findUnsyncedByVisitor(@Nullable String visitorUid, @IntRange(from = 0, to = 1) int needSync);

    LiveData<List<Chat>> observeVisibleByVisitor(@NonNull String visitorUid);

    List<Chat> findAll();

    List<Chat> findByVisitor(@Nullable String visitorUid);

    List<Chat> findAllByVisitorAndCompany(@Nullable String visitorUid, long companyId);

    List<Chat> findActiveChats();

    List<Chat> findActiveByVisitor(@Nullable String visitorUid);

    void updateChatStatus(@Nullable String visitorUid, long companyId, int chatStatus);

    void updateStatusExcludingCompanies(
            @Nullable String visitorUid,
            int chatStatus,
            int needSync,
            long minMid,
            List<Long> exculdeCompanyIdList
    );

    void updateNeedSyncForCompanies(@Nullable String visitorUid, int needSync, List<Long> companyIdList);

    void resetStatusExcludingCompanies(@Nullable String visitorUid, List<Long> exculdeCompanyIdList);

    void updateMinMid(@Nullable String visitorUid, long companyId, long mid);

    void incrementUnreadCount(@Nullable String visitorUid, long companyId, int delta);

    void incrementUnreadAndUpdateMessage(
            @Nullable String visitorUid,
            long companyId,
            int delta,
            String lastMessage,
            long updateTime
    );

    void clearUnreadCount(@Nullable String visitorUid, long companyId);

    int getUnreadCount(@Nullable String visitorUid, long companyId);

    /**
     * Two forms: this one hands the total to a CountCallback, and the overload below returns it
     * directly.
     */
    void sumUnreadCount(@Nullable String visitorUid, @NonNull CountCallback callback);

    int sumUnreadCount(@Nullable String visitorUid);

    LiveData<Integer> observeTotalUnread(String visitorUid);

    void clearPositiveUnread(@Nullable String visitorUid);

    void updateHide(@Nullable String visitorUid, long companyId, @IntRange(from = 0, to = 1) int hide);

    void deleteAll();

    void deleteChats(@NonNull List<Chat> chats);

    /**
     * Returns an int from the delete, unlike deleteChats and deleteAll, which return nothing.
     */
    int deleteChat(@NonNull Chat chat);
}
