/*
 * Keeps one ChatMessageDao and turns each repository call into a DAO call. Methods returning a
 * value call the DAO directly. insertMessage, updateForwardStatus, clearMessages and the
 * load...Async methods wrap the call in an AsyncTaskRunner task, which reaches the DAO through the
 * static getMessageDao accessor. The async loaders send an empty list or a null message to
 * onDataNotAvailable. loadRecentMessages and queryMidOffset build the same MIN(mid) raw query,
 * which finds the oldest mid in a page of the newest visible messages so that paging works by mid
 * range.
 */
package com.landaria.echatsdk.sdk.pro;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.blankj.utilcode.util.ObjectUtils;
import com.landaria.echatsdk.datalib.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat message repository over ChatMessageDao. Plain methods run on the caller's thread, and the
 * *Async methods hand their work to the AsyncTaskRunner helpers.
 */
public class MessageRepositoryImpl extends AsyncTaskRunner implements ChatMessageDataSource {

    /**
     * Set once by getInstance; volatile so the unlocked first read in the double-checked lock sees
     * a fully built object.
     */
    public static volatile MessageRepositoryImpl instance;

    public final ChatMessageDao messageDao;

    public MessageRepositoryImpl(@NonNull ChatMessageDao messageDao) {
        this.messageDao = ObjectUtils.requireNonNull(messageDao);
    }

    /**
     * Creates the shared instance with double-checked locking. The DAO argument is used only on
     * the call that creates it; later calls return the existing instance and ignore the DAO they
     * pass.
     */
    public static MessageRepositoryImpl getInstance(@NonNull ChatMessageDao messageDao) {
        if (instance == null) {
            synchronized (MessageRepositoryImpl.class) {
                if (instance == null) {
                    instance = new MessageRepositoryImpl(messageDao);
                }
            }
        }
        return instance;
    }

    /**
     * Static accessor that the anonymous Task classes below use to reach the enclosing
     * repository's DAO.
     */
    public static ChatMessageDao getMessageDao(MessageRepositoryImpl repository) {
        return repository.messageDao;
    }

    /**
     * Inserts on the caller's thread; insertMessage makes the same DAO call in the background.
     */
    @Override
    public void saveMessage(@NonNull final ChatMessage message) {
        ObjectUtils.requireNonNull(message);
        messageDao.insertMessage(message);
    }

    @Override
    public void saveMessages(@NonNull List<ChatMessage> messages) {
        ObjectUtils.requireNonNull(messages);
        messageDao.insertMessages(messages);
    }

    /**
     * The insert is queued and this returns at once; no callback is passed, so the caller gets no
     * signal when the row is written.
     */
    @Override
    public void insertMessage(@NonNull final ChatMessage message) {
        ObjectUtils.requireNonNull(message);

        runAsync(new AsyncTaskRunner.Task<Object>() {
            @Override
            public Object run() {
                getMessageDao(MessageRepositoryImpl.this).insertMessage(message);
                return null;
            }
        });
    }

    @Override
    public void updateMessage(@NonNull ChatMessage message) {
        ObjectUtils.requireNonNull(message);
        messageDao.updateMessage(message);
    }

    /**
     * The list goes to the DAO's updateMessages with no null check here.
     */
    @Override
    public void replaceMessages(@NonNull List<ChatMessage> message) {
        messageDao.updateMessages(message);
    }

    /**
     * The update runs in the background, and the callback only logs the Integer the DAO returns,
     * so the caller never receives it.
     */
    @Override
    public void updateForwardStatus(final int isForward, final List<Long> echatIdList) {
        runAsync(new AsyncTaskRunner.Task<Integer>() {
            @Override
            public Integer run() {
                return getMessageDao(MessageRepositoryImpl.this).updateForwardStatus(isForward, echatIdList);
            }
        }, new AsyncTaskRunner.Callback<Integer>() {
            @Override
            public void onResult(Integer result) {
                Log.i("EChat_Db", "updateForwardStatus result -> " + result);
            }
        });
    }

    /**
     * Makes the same updateForwardStatus DAO call as the method above, but on the caller's thread,
     * and returns its Integer directly.
     */
    @Override
    public Integer countByForwardStatus(int isForward, List<Long> echatIdList) {
        return messageDao.updateForwardStatus(isForward, echatIdList);
    }

    /**
     * A null, zero or negative count selects getMessagesFromStartMid with no count; a positive
     * count, e.g. 10, goes to getRecentMessagesFromMid with that count.
     */
    @Override
    public List<ChatMessage> loadMessagesFromMid(String visitorId, Long companyId, Long mid, Integer count) {
        if (count == null || count <= 0) {
            return messageDao.getMessagesFromStartMid(visitorId, companyId, mid);
        } else {
            return messageDao.getRecentMessagesFromMid(visitorId, companyId, mid, count);
        }
    }

    /**
     * Pages by mid in two steps. A raw query finds the smallest mid among the newest visible
     * messages of this visitor and company. A DAO query then loads from that mid up to the given
     * mid, or from it onward when no mid is given.
     */
    @Override
    public List<ChatMessage> loadRecentMessages(Long mid, String visitorId, Long companyId, Integer size) {
        StringBuilder builder = new StringBuilder();
        // Arguments are added in the same order as the ? placeholders they bind to: companyId,
        // visitorId, the optional mid, then the limit.
        List<Object> args = new ArrayList<>();
        builder.append("select MIN(mid) from (");
        builder.append("select mid from messages");

        builder.append(" where mid not null and show == 1 and companyId == ? and visitorId == ?");
        // companyId
        args.add(companyId);
        // visitorId
        args.add(visitorId);

        // A null or zero mid adds no upper bound, so the page is taken from the newest messages.
        if (mid != null && mid != 0) {
            builder.append(" and mid < ?");
            args.add(mid);
        }

        // Sorting newest first and limiting keeps only the newest size rows; the outer MIN then
        // picks the oldest mid of that page.
        builder.append(" order by mid DESC, createTime DESC, echatId DESC");
        builder.append(" limit ?");
        // limit
        if (size != null) {
            // A null size falls back to a page of 20. A size of 0 makes the inner query return no
            // rows, so MIN yields null and an empty list is returned.
            args.add(size);
        } else {
            args.add(20);
        }

        builder.append(")");

        Object[] argsArray = args.toArray(new Object[args.size()]);


        SimpleSQLiteQuery query = new SimpleSQLiteQuery(builder.toString(), argsArray);

        // Example: with visible mids 1 to 50, mid 30 and size 20, the inner query selects 29 down
        // to 10, so minMid is 10. With mid null, the newest 20 are 50 down to 31, so minMid is 31.
        Long minMid = messageDao.countByRawQuery(query);

        // MIN over no rows gives SQL NULL. When that null arrives here, an empty list is returned
        // instead of querying a range.
        if (minMid == null) {
            return new ArrayList<>();
        }

        // Uses the same mid test as the filter above: a bounded page reads the range between
        // minMid and mid, and an unbounded one reads from minMid onward.
        if (mid != null && mid != 0) {
            return messageDao.getMessagesInRange(minMid, mid, visitorId, companyId);
        } else {
            return messageDao.getMessagesFromMid(minMid, visitorId, companyId);
        }
    }

    /**
     * Same inner query as loadRecentMessages, but mid and size are always bound as given, with no
     * null, zero or default handling. Returns null when no visible row matches.
     */
    @Override
    public Long queryMidOffset(String visitorId, Long companyId, Long mid, Integer size) {
        StringBuilder builder = new StringBuilder();
        List<Object> args = new ArrayList<>();
        builder.append("select MIN(mid) from (");
        builder.append("select mid from messages");

        // No mid not null clause is needed: a row with a NULL mid already fails mid < ?, and a
        // null mid argument makes every comparison NULL, so no row matches.
        builder.append(" where show == 1 and companyId == ? and visitorId == ? and mid < ? ");
        args.add(companyId);
        args.add(visitorId);
        args.add(mid);


        builder.append(" order by mid DESC, createTime DESC, echatId DESC");
        builder.append(" limit ?");
        args.add(size);

        builder.append(")");

        Object[] argsArray = args.toArray(new Object[args.size()]);
        SimpleSQLiteQuery query = new SimpleSQLiteQuery(builder.toString(), argsArray);
        Long minMid = messageDao.countByRawQuery(query);
        return minMid;
    }

    @Override
    public ChatMessage getMessageByRowId(Integer netId) {
        return messageDao.getMessageByRowId(netId);
    }


    @Override
    public void loadMessagesAsync(final Integer rowId, final String visitorId, final Long companyId, final Integer count, @NonNull final MessageListCallback callback) {

        // The callback is checked on the caller's thread before the task is queued, so a null
        // callback fails here and not when the result arrives.
        ObjectUtils.requireNonNull(callback);

        runAsync(new AsyncTaskRunner.Task<List<ChatMessage>>() {
            @Override
            public List<ChatMessage> run() {
                // A null rowId loads the newest count messages; otherwise rowId is passed as the
                // mid bound of getRecentMessagesBelowMid.
                if (rowId == null) {
                    return getMessageDao(MessageRepositoryImpl.this).getRecentMessages(visitorId, companyId, count);
                } else {
                    return getMessageDao(MessageRepositoryImpl.this).getRecentMessagesBelowMid(rowId, visitorId, companyId, count);
                }
            }
        }, new AsyncTaskRunner.Callback<List<ChatMessage>>() {
            @Override
            public void onResult(List<ChatMessage> messages) {
                // An empty result goes to onDataNotAvailable, so onMessagesLoaded always gets at least one message.
                if (messages.isEmpty()) {
                    callback.onDataNotAvailable();
                } else {
                    callback.onMessagesLoaded(messages);
                }
            }
        });
    }

    @Override
    public ChatMessage getMessageByMid(String visitorId, Long companyId, Integer mid) {
        return messageDao.getMessageByMid(visitorId, companyId, mid);
    }

    @Override
    public List<ChatMessage> getMessagesByEchatIds(String... ids) {
        return messageDao.getMessagesBySendStatusAndEts(ids);
    }


    @Override
    public ChatMessage getMessageByBridgeId(String visitorId, Long companyId, String bridgeId) {
        return messageDao.getMessageByBridgeId(visitorId, companyId, bridgeId);
    }

    /**
     * Looks up through the DAO's getMessageByEchatId, with rowId as its id argument.
     */
    @Override
    public ChatMessage getMessageByRowIdForVisitor(String visitorId, Long companyId, Integer rowId) {
        return messageDao.getMessageByEchatId(visitorId, companyId, rowId);
    }

    @Override
    public ChatMessage getMessageByClientFileId(String visitorId, Long companyId, String clientFileId) {
        return messageDao.getMessageByClientFileId(visitorId, companyId, clientFileId);
    }

    @Override
    public ChatMessage getMessageByIdentityKey(String visitorId, Long companyId, String identityKey) {
        return messageDao.getMessageByIdentityKey(visitorId, companyId, identityKey);
    }

    @Override
    public void loadMessageByBridgeIdAsync(
            final String visitorId,
            final Long companyId,
            final String bridgeId,
            @Nullable final MessageCallback messageCallback) {
        // As in loadMessagesAsync, the callback is checked before the background lookup is queued.
        ObjectUtils.requireNonNull(messageCallback);

        runAsync(new AsyncTaskRunner.Task<ChatMessage>() {
            @Override
            public ChatMessage run() {
                return getMessageDao(MessageRepositoryImpl.this).getMessageByBridgeId(visitorId, companyId, bridgeId);
            }
        }, new AsyncTaskRunner.Callback<ChatMessage>() {
            @Override
            public void onResult(ChatMessage message) {
                // No message for the bridgeId is reported through onDataNotAvailable.
                if (message == null) {
                    messageCallback.onDataNotAvailable();
                } else {
                    messageCallback.onMessageLoaded(message);
                }
            }
        });
    }

    @Override
    public void loadAllMessagesAsync(@NonNull final MessageListCallback callback) {
        ObjectUtils.requireNonNull(callback);

        runAsync(new AsyncTaskRunner.Task<List<ChatMessage>>() {
            @Override
            public List<ChatMessage> run() {
                // getAllMessages takes no visitor or company filter, so every stored row is
                // loaded.
                return getMessageDao(MessageRepositoryImpl.this).getAllMessages();
            }
        }, new AsyncTaskRunner.Callback<List<ChatMessage>>() {
            @Override
            public void onResult(List<ChatMessage> messages) {
                // As in loadMessagesAsync, an empty list goes to onDataNotAvailable instead of onMessagesLoaded.
                if (messages.isEmpty()) {
                    callback.onDataNotAvailable();
                } else {
                    callback.onMessagesLoaded(messages);
                }
            }
        });
    }

    @Override
    public List<ChatMessage> getMessagesByVisitor(@NonNull String visitorId) {
        return messageDao.getMessagesByVisitor(visitorId);
    }

    @Override
    public LiveData<List<ChatMessage>> observeMessages(String visitorId, Long companyId) {
        return messageDao.getVisibleMessagesLiveData(visitorId, companyId);
    }

    @Override
    public LiveData<Integer> observeUnreadCount(String visitorId, Long companyId) {
        return messageDao.countVisibleMessagesLiveData(visitorId, companyId);
    }

    /**
     * Returns the count from the DAO's countVisibleMessagesAfter for the given rowId.
     */
    @Override
    public Integer findRowId(String visitorId, Long companyId, Integer rowId) {
        return messageDao.countVisibleMessagesAfter(visitorId, companyId, rowId);
    }

    @Override
    public List<ChatMessage> getMessagesForVisitor(String visitorId, Long companyId) {
        return messageDao.getVisibleMessagesAsc(visitorId, companyId);
    }

    @Override
    public long getLatestMid(String visitorId, Long companyId) {
        return messageDao.getLastMidForVisitor(visitorId, companyId);
    }

    @Override
    public Long getLatestCreateTime(String visitorId) {
        return messageDao.getLastCreateTime(visitorId);
    }

    @Override
    public int deleteByMessageType(String visitorId, Long companyId, String mt) {
        return messageDao.deleteMessagesByMt(visitorId, companyId, mt);
    }

    @Override
    public int deleteByRowId(Integer rowId, String visitorId, Long companyId) {
        return messageDao.deleteMessageByRowId(rowId, visitorId, companyId);
    }

    /**
     * Deletes through deleteAllMessages in the background with no callback, so a read right after
     * this call may still see the old messages.
     */
    @Override
    public void clearMessages() {
        runAsync(new AsyncTaskRunner.Task<Object>() {
            @Override
            public Object run() {
                getMessageDao(MessageRepositoryImpl.this).deleteAllMessages();
                return null;
            }
        });
    }

    /**
     * Both range methods pass startMid and endMid to the DAO unchanged; the DAO queries decide
     * whether the bounds are inclusive.
     */
    @Override
    public Integer countMessagesInRange(String visitorId, Long companyId, Long startMid, Long endMid) {
        return messageDao.countMessagesInRange(visitorId, companyId, startMid, endMid);
    }

    @Override
    public List<ChatMessage> getMessagesInRange(String visitorId, Long companyId, Long startMid, Long endMid) {
        return messageDao.getMessagesInMidRange(visitorId, companyId, startMid, endMid);
    }
}
