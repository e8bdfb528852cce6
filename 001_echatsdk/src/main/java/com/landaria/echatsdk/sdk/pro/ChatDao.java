package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.landaria.echatsdk.datalib.entity.Chat;

import java.util.List;

/**
 * Room DAO for the chats table. A null visitorId matches no row, since "= NULL" is never true in
 * SQL. An empty exclude list in the "not in" updates matches every row of the visitor.
 */
@Dao
public interface ChatDao {
    /**
     * REPLACE: a chat whose primary key already exists overwrites the stored row, and a new row id
     * is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(Chat chat);

    /**
     * Same REPLACE rule, applied to each chat; one row id is returned per chat, in input order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertAll(List<Chat> chats);

    /**
     * 删除所有聊天会话
     */
    @Query("delete from chats")
    void deleteAll();

    /**
     * 查询单个聊天会话
     */
    @Query("SELECT * FROM chats WHERE visitorId = :visitorId and companyId = :companyId ORDER BY createTime DESC, updateTime DESC")
    Chat findByVisitorAndCompany(@Nullable String visitorId, long companyId);

    /**
     * 按同步状态查询聊天会话
     */
    @Query("SELECT * FROM chats WHERE visitorId = :visitorId and need_sync = :needSync ORDER BY createTime DESC, updateTime DESC")
    List<Chat> findUnsyncedByVisitor(@Nullable String visitorId, @IntRange(from = 0, to = 1) int needSync);

    /**
     * 根据EChatId查询会话
     */
    @Query("SELECT * FROM chats WHERE echatId = :echatId")
    Chat findByEchatId(Integer echatId);

    /**
     * 查询所有聊天会话
     */
    @Query("SELECT * FROM chats ")
    List<Chat> findAll();

    /**
     * 查询访客的所有聊天会话
     */
    @Query("SELECT * FROM chats WHERE visitorId = :visitorId ")
    List<Chat> findByVisitor(@Nullable String visitorId);

    /**
     * Newest createTime comes first; the visitor merger keeps element 0 and deletes the rest, so
     * this order decides which duplicate survives.
     */
    @Query("SELECT * FROM chats WHERE visitorId = :visitorId and companyId = :companyId ORDER BY createTime DESC")
    List<Chat> findAllByVisitorAndCompany(@Nullable String visitorId, long companyId);

    /**
     * 查询所有可见的聊天会话
     */
    @Query("SELECT * FROM chats WHERE hide == 0 and visitorId = :visitorId ORDER BY top DESC, updateTime DESC")
    LiveData<List<Chat>> observeVisibleByVisitor(@Nullable String visitorId);

    /**
     * 查询所有活跃状态下的聊天会话
     */
    @Deprecated
    @Query("SELECT * FROM chats WHERE chatStatus != 0 ")
    List<Chat> findActiveChats();

    /**
     * Active means chatStatus is not 0, limited to one visitor, unlike the deprecated
     * findActiveChats.
     */
    @Query("SELECT * FROM chats WHERE chatStatus != 0 and visitorId = :visitorId ")
    List<Chat> findActiveByVisitor(@Nullable String visitorId);

    /**
     * 重置所有聊天记录聊天状态
     */
    @Query("UPDATE chats SET chatStatus = CASE WHEN chatStatus != 0 THEN 0 END")
    void resetChatStatus();

    /**
     * 更新除指定企业外的聊天状态、同步标记和 min_mid
     */
    @Query("UPDATE chats SET chatStatus = :chatStatus, need_sync = :needSync, min_mid = :minMid WHERE visitorId = :visitorId AND companyId not in (:excludeCompanyIdList) ")
    void updateStatusExcludingCompanies(@Nullable String visitorId, int chatStatus, int needSync, long minMid, List<Long> excludeCompanyIdList);

    /**
     * 批量更新需要同步
     *
     * @param needSync 是否需要同步（0不需要 1需要）
     */
    @Query("UPDATE chats SET need_sync = :needSync WHERE visitorId = :visitorId AND companyId in (:companyIds) ")
    void updateNeedSyncForCompanies(@Nullable String visitorId, int needSync, List<Long> companyIds);


    /**
     * 暂停聊天
     */
    @Query("UPDATE chats SET chatStatus = 0 WHERE visitorId = :visitorId AND companyId not in (:companyIds) ")
    void resetStatusExcludingCompanies(@Nullable String visitorId, List<Long> companyIds);

    /**
     * 更新聊天记录状态
     *
     * @param chatStatus 聊天状态
     */
    @Query("UPDATE chats SET chatStatus = :chatStatus  WHERE visitorId = :visitorId AND companyId = :companyId")
    void updateChatStatus(@Nullable String visitorId, long companyId, int chatStatus);

    /**
     * 更新分页请求mid
     *
     * @param minMid mid
     */
    @Query("UPDATE chats SET min_mid = :minMid WHERE visitorId = :visitorId AND companyId = :companyId")
    void updateMinMid(@Nullable String visitorId, long companyId, long minMid);

    /**
     * 更新聊天列表信息
     */
    @Update
    void updateChat(Chat chat);

    /**
     * 批量更新聊天列表信息
     */
    @Update
    void updateChats(List<Chat> chats);


    /**
     * 更新未读消息
     */
    @Query("UPDATE chats SET unreadCount = unreadCount + :count WHERE visitorId = :visitorId AND companyId = :companyId")
    void incrementUnreadCount(@Nullable String visitorId, long companyId, int count);

    /**
     * 更新未读消息和消息摘要
     */
    @Query("UPDATE chats SET unreadCount = unreadCount + :count, lastMessage = :message, updateTime = :timestamp WHERE visitorId = :visitorId AND companyId = :companyId")
    void incrementUnreadAndUpdateMessage(@Nullable String visitorId, long companyId, int count, String message, long timestamp);

    /**
     * 更新Hide
     */
    @Query("UPDATE chats SET hide = :hide WHERE visitorId = :visitorId AND companyId = :companyId")
    void updateHide(@Nullable String visitorId, long companyId, @IntRange(from = 0, to = 1) int hide);

    /**
     * 消除未读消息
     */
    @Query("UPDATE chats SET unreadCount = 0 WHERE visitorId = :visitorId AND companyId = :companyId")
    void clearUnreadCount(@Nullable String visitorId, long companyId);

    /**
     * 查询会话未读数
     */
    @Query("SELECT unreadCount from chats WHERE companyId = :companyId and visitorId = :visitorId")
    int getUnreadCount(@Nullable String visitorId, long companyId);

    /**
     * 查询所有会话未读数之和
     */
    @Query("SELECT sum(unreadCount) FROM chats WHERE visitorId = :visitorId")
    int sumUnreadCount(@Nullable String visitorId);

    /**
     * 查询所有会话未读数之和
     */
    @Query("SELECT sum(unreadCount) FROM chats WHERE visitorId = :visitorId")
    LiveData<Integer> observeTotalUnread(@Nullable String visitorId);

    /**
     * 将所有非负的 unreadCount 清除为0
     */
    @Query("UPDATE chats SET unreadCount = CASE WHEN unreadCount >= 0 THEN 0 END where visitorId = :visitorId")
    void clearPositiveUnread(@Nullable String visitorId);


    /**
     * Sets hide on all of a visitor's chats and returns how many rows changed; hide is 0 or 1.
     */
    @Query("UPDATE chats SET hide = :hide WHERE visitorId = :visitorId")
    int updateHideByVisitor(@Nullable String visitorId, @IntRange(from = 0, to = 1) int hide);


    /**
     * 删除会话
     */
    @Delete
    void deleteChats(List<Chat> chats);

    /**
     * 删除会话
     */
    @Delete
    int deleteChat(Chat chat);

}
