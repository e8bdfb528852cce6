/*
 * Carries out every ChatDataSource call on ChatDao. Most methods call the DAO directly and return
 * its result. insertAllAsync, the callback form of sumUnreadCount, clearUnreadCount,
 * clearPositiveUnread, updateHide and deleteAll instead wrap the DAO call in a Task passed to
 * runAsync, which is inherited from AsyncTaskRunner, and the two with callbacks pass the task's
 * value on to the caller's callback. It keeps no state beyond the DAO, so the singleton is only a
 * shared handle.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.blankj.utilcode.util.ObjectUtils;
import com.landaria.echatsdk.datalib.entity.Chat;

import java.util.List;

public class ChatRepository extends AsyncTaskRunner implements ChatDataSource {

    /**
     * volatile so the unlocked first check in getInstance sees a fully built object.
     */
    public static volatile ChatRepository instance;

    public final ChatDao chatDao;

    /**
     * ObjectUtils throws NullPointerException when chatDao is null.
     */
    public ChatRepository(@NonNull ChatDao chatDao) {
        this.chatDao = ObjectUtils.requireNonNull(chatDao);
    }

    /**
     * Double-checked singleton on ChatRepository.class; the DAO passed on later calls is ignored
     * once the instance exists.
     */
    public static ChatRepository getInstance(@NonNull ChatDao chatDao) {
        if (instance == null) {
            synchronized (ChatRepository.class) {
                if (instance == null) {
                    instance = new ChatRepository(chatDao);
                }
            }
        }
        return instance;
    }

    @Override
    public long insert(@NonNull Chat chat) {
        ObjectUtils.requireNonNull(chat);
        // Hands back the long that ChatDao.insert returns, unchanged.
        return chatDao.insert(chat);
    }

    @Override
    public void insertAll(@NonNull List<Chat> chats) {
        // No null check here, unlike insert; the List<Long> that ChatDao.insertAll returns is
        // discarded, so use insertAllAsync when the ids are needed.
        chatDao.insertAll(chats);
    }

    @Override
    public void insertAllAsync(@NonNull final List<Chat> chats, @NonNull final RowIdsCallback callback) {
        // The Task does the insert inside runAsync, and the Callback forwards the returned id list
        // to the caller's RowIdsCallback unchanged.
        runAsync(
                new AsyncTaskRunner.Task<List<Long>>() {
                    @Override
                    public List<Long> run() {
                        return chatDao.insertAll(chats);
                    }
                },
                new AsyncTaskRunner.Callback<List<Long>>() {
                    @Override
                    public void onResult(List<Long> rowIds) {
                        callback.onResult(rowIds);
                    }
                }
        );
    }

    @Override
    public void updateChat(@NonNull Chat chat) {
        // updateChat and updateChats pass through without the null check that insert performs.
        chatDao.updateChat(chat);
    }

    @Override
    public void updateChats(@NonNull List<Chat> chatList) {
        chatDao.updateChats(chatList);
    }

    @Override
    public Chat findByVisitorAndCompany(@Nullable String visitorUid, long companyId) {
        return chatDao.findByVisitorAndCompany(visitorUid, companyId);
    }

    @Override
    public Chat findByEchatId(@Nullable Integer echatId) {
        return chatDao.findByEchatId(echatId);
    }

    @Override
    public LiveData<List<Chat>> observeVisibleByVisitor(@NonNull String visitorUid) {
        return chatDao.observeVisibleByVisitor(visitorUid);
    }

    @Override
    public List<Chat> findAll() {
        return chatDao.findAll();
    }

    @Override
    public List<Chat> findByVisitor(@Nullable String visitorUid) {
        return chatDao.findByVisitor(visitorUid);
    }

    /**
     * The interface calls this parameter needSync; it is passed to the DAO as given, with no range
     * check.
     */
    @Override
    public List<Chat> findUnsyncedByVisitor(@Nullable String visitorUid, int syncState) {
        return chatDao.findUnsyncedByVisitor(visitorUid, syncState);
    }

    @Override
    public List<Chat> findAllByVisitorAndCompany(@Nullable String visitorUid, long companyId) {
        return chatDao.findAllByVisitorAndCompany(visitorUid, companyId);
    }

    @Override
    public List<Chat> findActiveChats() {
        return chatDao.findActiveChats();
    }

    @Override
    public List<Chat> findActiveByVisitor(@Nullable String visitorUid) {
        return chatDao.findActiveByVisitor(visitorUid);
    }

    @Override
    public void updateChatStatus(@Nullable String visitorUid, long companyId, int status) {
        chatDao.updateChatStatus(visitorUid, companyId, status);
    }

    @Override
    public void updateStatusExcludingCompanies(
            @Nullable String visitorUid,
            int status,
            int needSync,
            long minMid,
            List<Long> exculdeCompanyIdList
    ) {
        // The exclusion list goes to the DAO as given; an empty or null list is not treated
        // specially here.
        chatDao.updateStatusExcludingCompanies(visitorUid, status, needSync, minMid, exculdeCompanyIdList);
    }

    @Override
    public void updateNeedSyncForCompanies(@Nullable String visitorUid, int needSync, List<Long> companyIdList) {
        chatDao.updateNeedSyncForCompanies(visitorUid, needSync, companyIdList);
    }

    @Override
    public void resetStatusExcludingCompanies(@Nullable String visitorUid, List<Long> exculdeCompanyIdList) {
        chatDao.resetStatusExcludingCompanies(visitorUid, exculdeCompanyIdList);
    }

    @Override
    public void updateMinMid(@Nullable String visitorUid, long companyId, long mid) {
        chatDao.updateMinMid(visitorUid, companyId, mid);
    }

    @Override
    public void incrementUnreadCount(@Nullable String visitorUid, long companyId, int delta) {
        chatDao.incrementUnreadCount(visitorUid, companyId, delta);
    }

    @Override
    public void incrementUnreadAndUpdateMessage(
            @Nullable String visitorUid,
            long companyId,
            int delta,
            String lastMessage,
            long updateTime
    ) {
        // Passes all five values in one DAO call rather than through incrementUnreadCount plus a
        // separate update.
        chatDao.incrementUnreadAndUpdateMessage(visitorUid, companyId, delta, lastMessage, updateTime);
    }

    @Override
    public void clearUnreadCount(@Nullable final String visitorUid, final long companyId) {
        // Runs through runAsync() with no callback, so the caller gets no completion signal or
        // result for this write.
        runAsync(new AsyncTaskRunner.Task<Object>() {
            @Override
            public Object run() {
                chatDao.clearUnreadCount(visitorUid, companyId);
                return null;
            }
        });
    }

    @Override
    public int getUnreadCount(@Nullable String visitorUid, long companyId) {
        return chatDao.getUnreadCount(visitorUid, companyId);
    }

    @Override
    public void sumUnreadCount(@Nullable final String visitorUid, @NonNull final CountCallback callback) {
        // The Task returns the DAO sum boxed as Integer, and the Callback unboxes it into
        // CountCallback.onResult(int).
        runAsync(
                new AsyncTaskRunner.Task<Integer>() {
                    @Override
                    public Integer run() {
                        return chatDao.sumUnreadCount(visitorUid);
                    }
                },
                new AsyncTaskRunner.Callback<Integer>() {
                    @Override
                    public void onResult(Integer count) {
                        callback.onResult(count);
                    }
                }
        );
    }

    @Override
    public int sumUnreadCount(@Nullable String visitorUid) {
        // Synchronous counterpart of the callback form above; it calls the same DAO query
        // directly.
        return chatDao.sumUnreadCount(visitorUid);
    }

    @Override
    public LiveData<Integer> observeTotalUnread(String visitorUid) {
        // The LiveData from ChatDao is returned as is, so observers get the DAO's updates with no
        // extra layer.
        return chatDao.observeTotalUnread(visitorUid);
    }

    @Override
    public void clearPositiveUnread(@Nullable final String visitorUid) {
        // Queued through runAsync with a Task only; the Task returns null because no Callback
        // consumes a value.
        runAsync(new AsyncTaskRunner.Task<Object>() {
            @Override
            public Object run() {
                chatDao.clearPositiveUnread(visitorUid);
                return null;
            }
        });
    }

    @Override
    public void updateHide(@Nullable final String visitorUid, final long companyId, final int hide) {
        // Like clearUnreadCount, this goes through runAsync() and gives the caller no completion
        // signal.
        runAsync(new AsyncTaskRunner.Task<Object>() {
            @Override
            public Object run() {
                chatDao.updateHide(visitorUid, companyId, hide);
                return null;
            }
        });
    }

    @Override
    public void deleteAll() {
        // Unlike deleteChats and deleteChat below, this is queued through runAsync() and reports no
        // row count.
        runAsync(new AsyncTaskRunner.Task<Object>() {
            @Override
            public Object run() {
                chatDao.deleteAll();
                return null;
            }
        });
    }

    @Override
    public void deleteChats(@NonNull List<Chat> chats) {
        // Passes the whole list in one DAO call and reports nothing back.
        chatDao.deleteChats(chats);
    }

    @Override
    public int deleteChat(@NonNull Chat chat) {
        // Returns the DAO's int result for the single delete.
        return chatDao.deleteChat(chat);
    }

}
