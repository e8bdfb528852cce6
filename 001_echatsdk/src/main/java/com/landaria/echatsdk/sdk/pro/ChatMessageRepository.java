/*
 * Wraps a ChatMessageDataSource and passes every call through to it, with two in-memory lookups in
 * front: the newest mid per visitor and company pair, and the newest create time per visitor.
 * Single-message writes adjust those entries in place before delegating. Bulk writes and deletes
 * only set a stale flag. The refresh methods create each map on first use and clear a map whose
 * stale flag is set, so every cache reader and updater calls its refresh method before touching
 * the map. The getLatest methods fill misses from the data source.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.blankj.utilcode.util.ObjectUtils;
import com.landaria.echatsdk.datalib.entity.ChatMessage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息数据仓库，整合内存缓存与本地持久层，并负责在读写操作后更新缓存，减少重复的数据库查询。
 */
public class ChatMessageRepository implements ChatMessageDataSource {

    /**
     * Keyed as visitorId + "_" + companyId, so visitor "v1" with company 42 gives "v1_42". It
     * stays null until refreshMidCache first runs.
     */
    public Map<String, Long> latestMidByConversation;   // 按 visitorId_companyId 维度缓存最新 mid
    /**
     * Keyed by visitorId alone. It is created lazily by refreshTimeCache.
     */
    public Map<String, Long> latestTimeByVisitor;        // 按 visitorId 维度缓存最新消息时间
    public Map<Integer, ChatMessage> messagesById;
    /**
     * Set by bulk writes and deletes. The next refreshMidCache clears the whole map and resets
     * this flag, so later reads reload from the data source.
     */
    public boolean midCacheStale;     // mid 缓存是否已失效，等待重新加载
    /**
     * Same role as midCacheStale, for latestTimeByVisitor; refreshTimeCache consumes it.
     */
    public boolean timeCacheStale;    // time 缓存是否已失效，等待重新加载

    /**
     * Every data method ends up calling this store. The constructor rejects null, so it is never
     * null after construction.
     */
    public final ChatMessageDataSource dataSource;

    public static volatile ChatMessageRepository instance;

    /**
     * 获取仓库单例。
     * @param localDataSource 本地实现类
     * @return 仓库
     */
    public static ChatMessageRepository getInstance(ChatMessageDataSource localDataSource) {
        // Double-checked locking on the volatile instance. Only the first call's data source is
        // used; the argument to any later call is ignored.
        if (instance == null) {
            synchronized (ChatMessageRepository.class) {
                if (instance == null) {
                    instance = new ChatMessageRepository(localDataSource);
                }
            }
        }
        return instance;
    }

    public ChatMessageRepository(@NonNull ChatMessageDataSource localDataSource) {
        dataSource = ObjectUtils.requireNonNull(localDataSource);
    }

    /**
     * 当实体更新时刷新对应的缓存条目。
     */
    public final void updateCaches(@NonNull ChatMessage entity) {
        // Both caches are adjusted before the data source write happens, so they already reflect
        // the entity even if the delegated write then fails.
        updateMidCache(entity);
        updateTimeCache(entity);
    }

    public final void updateTimeCache(ChatMessage entity) {
        refreshTimeCache();

        // Only an entry that already exists is raised. With a cached time of 1000, an entity
        // created at 1500 replaces it and one created at 900 leaves it. A visitor with no entry
        // stays uncached, so the next getLatestCreateTime reads from the data source.
        Long lastestTime = latestTimeByVisitor.get(entity.getVisitorId());
        if (lastestTime != null && entity.getCreateTime() > lastestTime) {
            if (entity.getCreateTime() > 0L) {
                latestTimeByVisitor.put(entity.getVisitorId(), entity.getCreateTime());
            }
        }
    }

    /**
     * 根据写入的消息更新 mid 缓存。
     *
     * @param entity 消息实体
     */
    public final void updateMidCache(ChatMessage entity) {
        refreshMidCache();

        // Must build the key the same way as getLatestMid, or updates land on entries that reads
        // never look up.
        String key = entity.getVisitorId() + "_" + entity.getCompanyId();

        Long lastMid = latestMidByConversation.get(key);
        // Needs a cached value and a non-null mid. With 10 cached, an entity mid of 12 stores 12,
        // while a mid of 8 or a missing entry leaves the map unchanged. The null check lets the
        // (long) cast unbox without a NullPointerException.
        if (lastMid != null && entity.getMid() != null && entity.getMid() > lastMid) {
            if (entity.getMid() > 0) {
                latestMidByConversation.put(key, (long) entity.getMid());
            }
        }
    }

    /**
     * Must run before any read or write of latestMidByConversation. It creates the map on first
     * use and drops every entry once after the cache was marked stale.
     */
    public final void refreshMidCache() {
        if (latestMidByConversation == null) {
            latestMidByConversation = new LinkedHashMap<>();
        }

        // Resetting the flag here means one clear per invalidation. Entries added afterwards
        // survive until the next invalidating write.
        if (midCacheStale) {
            midCacheStale = false;
            latestMidByConversation.clear();
        }
    }

    public final void refreshTimeCache() {
        if (latestTimeByVisitor == null) {
            latestTimeByVisitor = new LinkedHashMap<>();
        }

        if (timeCacheStale) {
            timeCacheStale = false;
            latestTimeByVisitor.clear();
        }
    }

    @Override
    public void saveMessage(@NonNull ChatMessage entity) {
        ObjectUtils.requireNonNull(entity);
        // requireNonNull above keeps updateCaches from dereferencing a null entity. The cache
        // update runs before the write.
        updateCaches(entity);
        dataSource.saveMessage(entity);
    }

    @Override
    public void saveMessages(@NonNull List<ChatMessage> entities) {
        ObjectUtils.requireNonNull(entities);
        // Bulk saves may store newer messages, so both caches are invalidated as a whole.
        midCacheStale = true;
        timeCacheStale = true;
        dataSource.saveMessages(entities);
    }

    @Override
    public void updateMessage(@NonNull ChatMessage entity) {
        ObjectUtils.requireNonNull(entity);
        updateCaches(entity);
        dataSource.updateMessage(entity);
    }

    @Override
    public void insertMessage(@NonNull ChatMessage entity) {
        ObjectUtils.requireNonNull(entity);
        updateCaches(entity);
        dataSource.insertMessage(entity);
    }

    @Override
    public void replaceMessages(@NonNull List<ChatMessage> chatMessageList) {
        ObjectUtils.requireNonNull(chatMessageList);
        // Replacing a list can drop or add the newest messages, so both caches are marked stale
        // instead of being patched entry by entry.
        midCacheStale = true;
        timeCacheStale = true;
        dataSource.replaceMessages(chatMessageList);
    }

    @Override
    public void updateForwardStatus(int forwardStatus, List<Long> echatIdList) {
        // Passes through without touching the caches, since forward status is not part of either
        // cached value.
        dataSource.updateForwardStatus(forwardStatus, echatIdList);
    }

    @Override
    public Integer countByForwardStatus(int forwardStatus, List<Long> echatIdList) {
        return dataSource.countByForwardStatus(forwardStatus, echatIdList);
    }

    @Override
    public List<ChatMessage> loadMessagesFromMid(String visitorId, Long companyId, Long mid, Integer selectCount) {
        return dataSource.loadMessagesFromMid(visitorId, companyId, mid, selectCount);
    }

    @Override
    public List<ChatMessage> loadRecentMessages(Long mid, String visitorId, Long companyId, Integer selectCount) {
        return dataSource.loadRecentMessages(mid, visitorId, companyId, selectCount);
    }

    @Override
    public ChatMessage getMessageByRowId(Integer rowId) {
        ObjectUtils.requireNonNull(rowId);

        return dataSource.getMessageByRowId(rowId);
    }

    @Override
    public Long queryMidOffset(String visitorId, Long companyId, Long mid, Integer selectCount) {
        return dataSource.queryMidOffset(visitorId, companyId, mid, selectCount);
    }

    @Override
    public void loadMessagesAsync(Integer mid, String visitorId, Long companyId, Integer selectCount, @NonNull MessageListCallback c) {
        ObjectUtils.requireNonNull(c);

        // The caller's callback is wrapped in a new one that forwards both outcomes unchanged.
        // requireNonNull above makes a null callback fail before the query starts.
        dataSource.loadMessagesAsync(mid, visitorId, companyId, selectCount, new ChatMessageDataSource.MessageListCallback() {
            @Override
            public void onMessagesLoaded(List<ChatMessage> chatMessageList) {
                c.onMessagesLoaded(chatMessageList);
            }

            @Override
            public void onDataNotAvailable() {
                c.onDataNotAvailable();
            }
        });
    }

    @Override
    public ChatMessage getMessageByMid(String visitorId, Long companyId, Integer mid) {
        return dataSource.getMessageByMid(visitorId, companyId, mid);
    }

    @Override
    public List<ChatMessage> getMessagesByEchatIds(String... ets) {
        return dataSource.getMessagesByEchatIds(ets);
    }

    @Override
    public void loadMessageByBridgeIdAsync(String visitorId, Long companyId, String bridgeId, @Nullable MessageCallback c) {
        // requireNonNull rejects a null callback here, before the query is issued.
        ObjectUtils.requireNonNull(c);

        dataSource.loadMessageByBridgeIdAsync(visitorId, companyId, bridgeId, new ChatMessageDataSource.MessageCallback() {
            @Override
            public void onMessageLoaded(ChatMessage chatMessage) {
                c.onMessageLoaded(chatMessage);
            }

            @Override
            public void onDataNotAvailable() {
                c.onDataNotAvailable();
            }
        });
    }

    @Override
    public ChatMessage getMessageByBridgeId(String visitorId, Long companyId, String bridgeId) {
        return dataSource.getMessageByBridgeId(visitorId, companyId, bridgeId);
    }

    @Override
    public ChatMessage getMessageByRowIdForVisitor(String visitorId, Long companyId, Integer rowId) {
        return dataSource.getMessageByRowIdForVisitor(visitorId, companyId, rowId);
    }

    @Override
    public ChatMessage getMessageByClientFileId(String visitorId, Long companyId, String clientFileId) {
        return dataSource.getMessageByClientFileId(visitorId, companyId, clientFileId);
    }

    @Override
    public ChatMessage getMessageByIdentityKey(String visitorId, Long companyId, String identityKey) {
        return dataSource.getMessageByIdentityKey(visitorId, companyId, identityKey);
    }

    @Override
    public void loadAllMessagesAsync(@NonNull MessageListCallback c) {
        ObjectUtils.requireNonNull(c);

        dataSource.loadAllMessagesAsync(new ChatMessageDataSource.MessageListCallback() {
            @Override
            public void onMessagesLoaded(List<ChatMessage> chatMessages) {
                c.onMessagesLoaded(chatMessages);
            }

            @Override
            public void onDataNotAvailable() {
                c.onDataNotAvailable();
            }
        });
    }

    @Override
    public List<ChatMessage> getMessagesByVisitor(@NonNull String visitorId) {
        ObjectUtils.requireNonNull(visitorId);
        return dataSource.getMessagesByVisitor(visitorId);
    }

    @Override
    public LiveData<List<ChatMessage>> observeMessages(String visitorId, Long companyId) {
        return dataSource.observeMessages(visitorId, companyId);
    }

    @Override
    public LiveData<Integer> observeUnreadCount(String visitorId, Long companyId) {
        return dataSource.observeUnreadCount(visitorId, companyId);
    }

    @Override
    public Integer findRowId(String visitorId, Long companyId, Integer rowId) {
        return dataSource.findRowId(visitorId, companyId, rowId);
    }

    @Override
    public int deleteByMessageType(String visitorId, Long companyId, String messageType) {
        ObjectUtils.requireNonNulls(visitorId, companyId, messageType);
        // Deleting may remove the newest message of a conversation, so both caches are
        // invalidated.
        midCacheStale = true;
        timeCacheStale = true;
        return dataSource.deleteByMessageType(visitorId, companyId, messageType);
    }

    @Override
    public List<ChatMessage> getMessagesForVisitor(String visitorId, Long companyId) {
        return dataSource.getMessagesForVisitor(visitorId, companyId);
    }

    @Override
    public long getLatestMid(String visitorId, Long companyId) {
        // On a miss, the data source value is stored, and later calls for the same key return it
        // from memory. For example, after clearMessages marks the cache stale, the next call
        // clears the map and queries again.
        refreshMidCache();

        String key = visitorId + "_" + companyId;

        Long cachedMid = latestMidByConversation.get(key);
        if (cachedMid == null) {
            cachedMid = dataSource.getLatestMid(visitorId, companyId);
            latestMidByConversation.put(key, cachedMid);
        }
        return cachedMid;
    }

    @Override
    public Long getLatestCreateTime(String visitorId) {
        refreshTimeCache();

        Long cachedTime = latestTimeByVisitor.get(visitorId);
        // A null result from the data source is stored, but get then returns null again. A visitor
        // with no stored time is therefore queried on every call.
        if (cachedTime == null) {
            cachedTime = dataSource.getLatestCreateTime(visitorId);
            latestTimeByVisitor.put(visitorId, cachedTime);
        }
        return cachedTime;
    }

    @Override
    public int deleteByRowId(Integer rowId, String visitorId, Long companyId) {
        // Invalidated even though only one row is removed, because that row may have been the
        // newest one.
        midCacheStale = true;
        timeCacheStale = true;
        return dataSource.deleteByRowId(rowId, visitorId, companyId);
    }

    @Override
    public void clearMessages() {
        midCacheStale = true;
        timeCacheStale = true;
        dataSource.clearMessages();
    }

    @Override
    public Integer countMessagesInRange(String visitorId, Long companyId, Long start, Long end) {
        return dataSource.countMessagesInRange(visitorId, companyId, start, end);
    }

    @Override
    public List<ChatMessage> getMessagesInRange(String visitorId, Long companyId, Long startId, Long endId) {
        return dataSource.getMessagesInRange(visitorId, companyId, startId, endId);
    }
}
