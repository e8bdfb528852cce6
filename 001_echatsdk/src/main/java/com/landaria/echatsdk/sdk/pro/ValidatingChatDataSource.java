/*
 * Checks arguments and then forwards each ChatDataSource call to another ChatDataSource given at
 * construction. In the methods that check them, null visitor uids, lists, callbacks and chats make
 * ObjectUtils throw NullPointerException. A companyId of 0 or less is handled per method: the
 * lookup returns null and the status update does nothing, while the unread-count calls throw
 * IllegalArgumentException. Several methods, such as findAll, findByVisitor and deleteAll, pass
 * through with no checks.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;

import com.blankj.utilcode.util.ObjectUtils;
import com.landaria.echatsdk.datalib.entity.Chat;

import java.util.List;

public class ValidatingChatDataSource implements ChatDataSource {

    /**
     * volatile for the double-checked getInstance below.
     */
    public static volatile ValidatingChatDataSource instance;

    public final ChatDataSource chatDataSource;

    /**
     * The delegate must not be null; ObjectUtils.requireNonNull throws otherwise.
     */
    public ValidatingChatDataSource(@NonNull ChatDataSource localDataSource) {
        chatDataSource = ObjectUtils.requireNonNull(localDataSource);
    }

    /**
     * Locks on ValidatingChatDataSource.class; the delegate argument only counts on the first call
     * and is ignored once the instance exists.
     */
    public static ValidatingChatDataSource getInstance(ChatDataSource localDataSource) {
        if (instance == null) {
            synchronized (ValidatingChatDataSource.class) {
                if (instance == null) {
                    instance = new ValidatingChatDataSource(localDataSource);
                }
            }
        }
        return instance;
    }

    @Override
    @WorkerThread
    public long insert(@NonNull Chat chat) {
        // A null chat throws before the delegate is reached.
        ObjectUtils.requireNonNull(chat);
        return chatDataSource.insert(chat);
    }

    @Override
    public void insertAllAsync(@NonNull List<Chat> chats, @NonNull RowIdsCallback callback) {
        // requireNonNulls checks the list and the callback together; a null in either throws
        // NullPointerException before any insert.
        ObjectUtils.requireNonNulls(chats, callback);
        // Wraps the caller's callback in a new RowIdsCallback that forwards the row ids unchanged.
        chatDataSource.insertAllAsync(chats, new RowIdsCallback() {
            @Override
            public void onResult(List<Long> rowIds) {
                callback.onResult(rowIds);
            }
        });
    }

    @Override
    public void insertAll(@NonNull List<Chat> chats) {
        // No null check here, unlike insert and insertAllAsync.
        chatDataSource.insertAll(chats);
    }

    @Override
    public void updateChat(@NonNull Chat chat) {
        ObjectUtils.requireNonNull(chat);
        chatDataSource.updateChat(chat);
    }

    @Override
    public void updateChats(@NonNull List<Chat> chatList) {
        ObjectUtils.requireNonNull(chatList);
        chatDataSource.updateChats(chatList);
    }

    @Override
    public Chat findByVisitorAndCompany(@Nullable String visitorUid, long companyId) {
        // Throws NullPointerException for a null visitorUid.
        ObjectUtils.requireNonNull(visitorUid);
        // Example: a companyId of 0 or -5 returns null here without asking the delegate, the same
        // result as a missing chat.
        if (companyId <= 0) {
            return null;
        }
        return chatDataSource.findByVisitorAndCompany(visitorUid, companyId);
    }

    @Override
    public List<Chat> findUnsyncedByVisitor(@Nullable String visitorUid, int needSync) {
        ObjectUtils.requireNonNull(visitorUid);
        return chatDataSource.findUnsyncedByVisitor(visitorUid, needSync);
    }

    @Override
    public Chat findByEchatId(@Nullable Integer echatId) {
        // A null echatId throws NullPointerException instead of reaching the delegate.
        ObjectUtils.requireNonNull(echatId);
        return chatDataSource.findByEchatId(echatId);
    }

    @Override
    public LiveData<List<Chat>> observeVisibleByVisitor(@NonNull String visitorUid) {
        return chatDataSource.observeVisibleByVisitor(visitorUid);
    }

    @Override
    public List<Chat> findAll() {
        return chatDataSource.findAll();
    }

    @Override
    public List<Chat> findByVisitor(@Nullable String visitorUid) {
        // findByVisitor does not check visitorUid, unlike findAllByVisitorAndCompany below.
        return chatDataSource.findByVisitor(visitorUid);
    }

    @Override
    public List<Chat> findAllByVisitorAndCompany(@Nullable String visitorUid, long companyId) {
        ObjectUtils.requireNonNull(visitorUid);
        // companyId is not range-checked here, so 0 or less reaches the delegate.
        return chatDataSource.findAllByVisitorAndCompany(visitorUid, companyId);
    }

    @Override
    public List<Chat> findActiveChats() {
        return chatDataSource.findActiveChats();
    }

    @Override
    public List<Chat> findActiveByVisitor(@Nullable String visitorUid) {
        return chatDataSource.findActiveByVisitor(visitorUid);
    }

    @Override
    public void updateChatStatus(@Nullable String visitorUid, long companyId, int chatStatus) {
        ObjectUtils.requireNonNull(visitorUid);
        // A non-positive companyId makes this a silent no-op, not an exception as in the unread
        // methods.
        if (companyId <= 0) {
            return;
        }
        chatDataSource.updateChatStatus(visitorUid, companyId, chatStatus);
    }

    @Override
    public void updateStatusExcludingCompanies(
            @Nullable String visitorUid,
            int chatStatus,
            int needSync,
            long minMid,
            List<Long> exculdeCompanyIdList
    ) {
        // Both visitorUid and the exclusion list must be non-null; an empty list passes the check.
        ObjectUtils.requireNonNulls(visitorUid, exculdeCompanyIdList);
        chatDataSource.updateStatusExcludingCompanies(visitorUid, chatStatus, needSync, minMid, exculdeCompanyIdList);
    }

    @Override
    public void updateNeedSyncForCompanies(@Nullable String visitorUid, int needSync, List<Long> companyIdList) {
        ObjectUtils.requireNonNulls(visitorUid, companyIdList);
        chatDataSource.updateNeedSyncForCompanies(visitorUid, needSync, companyIdList);
    }

    @Override
    public void resetStatusExcludingCompanies(@Nullable String visitorUid, List<Long> exculdeCompanyIdList) {
        ObjectUtils.requireNonNulls(visitorUid, exculdeCompanyIdList);
        chatDataSource.resetStatusExcludingCompanies(visitorUid, exculdeCompanyIdList);
    }

    @Override
    public void updateMinMid(@Nullable String visitorUid, long companyId, long minMid) {
        // Only visitorUid is checked; companyId and minMid go through unchecked.
        ObjectUtils.requireNonNulls(visitorUid);
        chatDataSource.updateMinMid(visitorUid, companyId, minMid);
    }

    @Override
    public void incrementUnreadCount(@Nullable String visitorUid, long companyId, int delta) {
        ObjectUtils.requireNonNulls(visitorUid);
        // Example: incrementUnreadCount("v", 0, 1) throws IllegalArgumentException, while
        // updateChatStatus("v", 0, s) simply returns.
        if (companyId > 0) {
            chatDataSource.incrementUnreadCount(visitorUid, companyId, delta);
        } else {
            throw new IllegalArgumentException("The companyId must be greater than 0");
        }
    }

    @Override
    public void incrementUnreadAndUpdateMessage(
            @Nullable String visitorUid,
            long companyId,
            int delta,
            String lastMessage,
            long updateTime
    ) {
        ObjectUtils.requireNonNulls(visitorUid);
        // Same companyId rule as incrementUnreadCount; lastMessage is not checked and may be null.
        if (companyId > 0) {
            chatDataSource.incrementUnreadAndUpdateMessage(visitorUid, companyId, delta, lastMessage, updateTime);
        } else {
            throw new IllegalArgumentException("The companyId must be greater than 0");
        }
    }

    @Override
    public void clearUnreadCount(@Nullable String visitorUid, long companyId) {
        ObjectUtils.requireNonNulls(visitorUid);
        // companyId must be positive here as well; the delegate is called only after both checks
        // pass.
        if (companyId > 0) {
            chatDataSource.clearUnreadCount(visitorUid, companyId);
        } else {
            throw new IllegalArgumentException("The companyId must be greater than 0");
        }
    }

    @Override
    public int getUnreadCount(@Nullable String visitorUid, long companyId) {
        // visitorUid is not checked here, but companyId must still be positive.
        if (companyId > 0) {
            return chatDataSource.getUnreadCount(visitorUid, companyId);
        } else {
            throw new IllegalArgumentException("The companyId must be greater than 0");
        }
    }

    @Override
    public void sumUnreadCount(@Nullable String visitorUid, @NonNull CountCallback callback) {
        // Only the callback is checked; a null visitorUid is passed on.
        ObjectUtils.requireNonNulls(callback);
        // Forwards the delegate's count to the caller's callback unchanged through a new wrapper.
        chatDataSource.sumUnreadCount(visitorUid, new CountCallback() {
            @Override
            public void onResult(int count) {
                callback.onResult(count);
            }
        });
    }

    @Override
    public int sumUnreadCount(@Nullable String visitorUid) {
        // Synchronous form, passed on with no checks.
        return chatDataSource.sumUnreadCount(visitorUid);
    }

    @Override
    public LiveData<Integer> observeTotalUnread(String visitorUid) {
        return chatDataSource.observeTotalUnread(visitorUid);
    }

    @Override
    public void clearPositiveUnread(@Nullable String visitorUid) {
        // A null visitorUid throws before any unread count is cleared.
        ObjectUtils.requireNonNull(visitorUid);
        chatDataSource.clearPositiveUnread(visitorUid);
    }

    @Override
    public void updateHide(@Nullable String visitorUid, long companyId, int hide) {
        ObjectUtils.requireNonNulls(visitorUid);
        // hide is not range-checked here, even though the interface limits it to 0 or 1.
        chatDataSource.updateHide(visitorUid, companyId, hide);
    }

    @Override
    public void deleteAll() {
        // deleteAll and deleteChats pass through unchecked; only deleteChat below checks its
        // argument.
        chatDataSource.deleteAll();
    }

    @Override
    public void deleteChats(@NonNull List<Chat> chats) {
        chatDataSource.deleteChats(chats);
    }

    @Override
    public int deleteChat(@NonNull Chat chat) {
        ObjectUtils.requireNonNull(chat);
        return chatDataSource.deleteChat(chat);
    }
}
