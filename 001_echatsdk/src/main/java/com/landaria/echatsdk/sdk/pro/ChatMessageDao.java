/*
 * Declares the Room queries over the messages table that the chat code uses to store, page, count
 * and delete messages. The paging reads are scoped to one visitorId and companyId pair, keep only
 * rows with show set to 1, and sort newest first by mid, then createTime, then echatId, so rows
 * that share a mid still come back in a fixed order. Room supplies the implementation. Inserts
 * replace conflicting rows, and the LiveData queries emit again whenever the table changes.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.landaria.echatsdk.datalib.entity.ChatMessage;

import java.util.List;

@Dao
public interface ChatMessageDao {

    /**
     * REPLACE deletes a row that clashes on a key and writes the new one, so re-inserting a
     * message whose key already exists overwrites it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMessage(ChatMessage message);

    /**
     * The whole list is written in one call, and a key clash inside the list resolves the same
     * way, with the later entry winning.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMessages(List<ChatMessage> messages);

    @Update
    void updateMessage(ChatMessage message);

    @Update
    void updateMessages(List<ChatMessage> message);

    @Query("select * from messages")
    List<ChatMessage> getAllMessages();

    /**
     * Runs SQL built by the caller, which must yield one numeric value in its first row; Room maps
     * that value to the returned Long.
     */
    @RawQuery
    Long countByRawQuery(SupportSQLiteQuery query);

    /**
     * Half-open range [minLimit, upperLimit). For example, 10 and 20 give mids 19 down to 10,
     * newest first. Ties are broken by createTime, then echatId.
     */
    @Query("select * from messages where mid < :upperLimit and mid >= :minLimit and visitorId = :visitorId and companyId = :companyId and show == 1 order by mid DESC, createTime DESC, echatId DESC")
    List<ChatMessage> getMessagesInRange(Long minLimit, Long upperLimit, String visitorId, Long companyId);

    /**
     * Returns everything at or above startMid with no limit: startMid 10 with mids 8 to 12 stored
     * gives 12, 11, 10.
     */
    @Query("select * from messages where mid not null and mid >= :startMid and visitorId = :visitorId and companyId = :companyId and show == 1 order by mid DESC, createTime DESC, echatId DESC")
    List<ChatMessage> getMessagesFromMid(Long startMid, String visitorId, Long companyId);

    /**
     * Both bounds are inclusive here: 10 and 20 give mids 20 down to 10.
     */
    @Query("select * from messages where mid <= :maxMid and mid >= :minMid and visitorId = :visitorId and companyId = :companyId and show == 1 order by mid DESC, createTime DESC, echatId DESC")
    List<ChatMessage> getMessagesInMidRange(String visitorId, Long companyId, Long minMid, Long maxMid);

    /**
     * The limit cuts from the top. With mids 10 to 30 stored, startMid 10 and selectCount 5 give
     * 30 down to 26, not the five mids nearest startMid.
     */
    @Query("SELECT * FROM messages where mid >= :startMid and visitorId = :visitorId and companyId = :companyId and show == 1 order by mid DESC, createTime DESC, echatId DESC limit :selectCount")
    List<ChatMessage> getRecentMessagesFromMid(String visitorId, Long companyId, Long startMid, Integer selectCount);

    /**
     * Returns the same set as getMessagesFromMid, because a null mid never passes mid >= startMid.
     */
    @Query("SELECT * FROM messages where mid >= :startMid and visitorId = :visitorId and companyId = :companyId and show == 1 order by mid DESC, createTime DESC, echatId DESC")
    List<ChatMessage> getMessagesFromStartMid(String visitorId, Long companyId, Long startMid);

    /**
     * Pages backwards: mid 50 with selectCount 3 returns the three highest visible mids below 50,
     * such as 49, 48 and 47.
     */
    @Query("select * from messages where mid not null and mid < :mid and visitorId = :visitorId and companyId = :companyId and show == 1 order by mid DESC, createTime DESC, echatId DESC limit :selectCount")
    List<ChatMessage> getRecentMessagesBelowMid(Integer mid, String visitorId, Long companyId, Integer selectCount);

    /**
     * Returns the newest selectCount visible messages that have a mid; rows still without a mid
     * are left out.
     */
    @Query("select * from messages where mid not null and visitorId = :visitorId and companyId = :companyId and show == 1 order by mid DESC, createTime DESC, echatId DESC limit :selectCount")
    List<ChatMessage> getRecentMessages(String visitorId, Long companyId, Integer selectCount);

    /**
     * If several visible rows share the mid, the row with the latest createTime wins, then the one
     * with the highest echatId. The result is null when nothing matches.
     */
    @Query("select * from messages where mid = :mid and visitorId = :visitorId and companyId = :companyId and show == 1 order by mid DESC, createTime DESC, echatId DESC limit 1")
    ChatMessage getMessageByMid(String visitorId, Long companyId, Integer mid);

    @Query("select * from messages where visitorId = :visitorId")
    List<ChatMessage> getMessagesByVisitor(String visitorId);

    /**
     * This query is not scoped to a visitor or company and returns hidden rows from every
     * conversation that carry an et value.
     */
    @Query("SELECT * from messages where et not null and show == 0")
    List<ChatMessage> getHiddenMessages();

    /**
     * When several rows share the bridgeMsgId, the row with the highest echatId is returned, and
     * hidden rows are included; the clientFileId, identityKey and echatId lookups below work the
     * same way.
     */
    @Query("select * from messages where visitorId = :visitorId and companyId = :companyId and bridgeMsgId = :bridgeMsgId order by echatId DESC limit 1")
    ChatMessage getMessageByBridgeId(String visitorId, Long companyId, String bridgeMsgId);

    @Query("SELECT * FROM messages where echatId = :rowId")
    ChatMessage getMessageByRowId(Integer rowId);

    @Query("select * from messages where visitorId = :visitorId and companyId = :companyId and clientFileId = :clientFileId order by echatId DESC limit 1")
    ChatMessage getMessageByClientFileId(String visitorId, Long companyId, String clientFileId);

    @Query("select * from messages where visitorId = :visitorId and companyId = :companyId and identityKey = :identityKey order by echatId DESC limit 1")
    ChatMessage getMessageByIdentityKey(String visitorId, Long companyId, String identityKey);

    @Query("select * from messages where visitorId = :visitorId and companyId = :companyId and echatId = :rowId order by echatId DESC limit 1")
    ChatMessage getMessageByEchatId(String visitorId, Long companyId, Integer rowId);

    /**
     * Each string passed becomes one entry of the IN list. Matching rows with sendStatus 2 or 3
     * are returned from every visitor and company.
     */
    @Query("SELECT * FROM messages where sendStatus in (2,3) and et in (:ets)")
    List<ChatMessage> getMessagesBySendStatusAndEts(String... ets);

    /**
     * There is no ORDER BY, so the emitted list has no guaranteed order.
     */
    @Query("select * from messages where mid not null and visitorId = :visitorId and companyId = :companyId and isForward == 0 and show == 1")
    LiveData<List<ChatMessage>> getVisibleMessagesLiveData(String visitorId, Long companyId);

    @Query("select * from messages where mid not null and visitorId = :visitorId and companyId = :companyId and isForward == 0 and show == 1 order by mid ASC, echatId ASC")
    List<ChatMessage> getVisibleMessagesAsc(String visitorId, Long companyId);

    /**
     * Unlike getVisibleMessagesLiveData, this count does not require a mid, so rows still lacking
     * one are counted too.
     */
    @Query("select count(echatId) from messages where visitorId = :visitorId and companyId = :companyId and isForward = 0 and show = 1")
    LiveData<Integer> countVisibleMessagesLiveData(String visitorId, Long companyId);

    /**
     * A rowId of 40 counts the visible, non-forwarded rows of the pair with echatId 41 and up.
     */
    @Query("select count(echatId) from messages where visitorId = :visitorId and companyId = :companyId and isForward = 0 and show = 1 and echatId > :rowId")
    Integer countVisibleMessagesAfter(String visitorId, Long companyId, Integer rowId);

    /**
     * Returns how many rows changed; ids with no matching row are skipped.
     */
    @Query("UPDATE messages SET isForward = :isForward WHERE echatId in (:echatIdList)")
    int updateForwardStatus(int isForward, List<Long> echatIdList);

    /**
     * Counts the same half-open range as getMessagesInRange: minMid 10 and upperLimit 20 count
     * mids 10 to 19.
     */
    @Query("select count(echatId) from messages where visitorId = :visitorId and companyId = :companyId and mid < :upperLimit and mid >= :minMid and show = 1 order by mid DESC, createTime DESC, echatId DESC")
    Integer countMessagesInRange(String visitorId, Long companyId, Long minMid, Long upperLimit);

    /**
     * Returns the highest mid stored for the pair, with hidden and forwarded rows included.
     */
    @Query("select mid from messages where visitorId = :visitorId and companyId = :companyId and mid not null order by mid desc limit 1")
    long getLastMidForVisitor(String visitorId, Long companyId);

    /**
     * Filters by visitor only, so this is the latest createTime across all of that visitor's
     * companies.
     */
    @Query("select createTime from messages where visitorId = :visitorId and mid not null order by createTime desc limit 1")
    Long getLastCreateTime(String visitorId);

    @Query("DELETE FROM messages WHERE visitorId = :visitorId and companyId = :companyId and mt = :mt")
    int deleteMessagesByMt(String visitorId, Long companyId, String mt);

    @Query("DELETE FROM messages WHERE echatId = :rowId and visitorId = :visitorId and companyId = :companyId")
    int deleteMessageByRowId(Integer rowId, String visitorId, Long companyId);

    @Query("delete from messages")
    void deleteAllMessages();

    @Delete
    int deleteMessages(List<ChatMessage> messages);

    /**
     * SQLite sorts NULL mids last in a descending order, so a row without a mid is returned only
     * when no qualifying row of the pair has one.
     */
    @Query("SELECT * FROM messages where visitorId = :visitorId and companyId = :companyId and ( mt not null or sendStatus = 1 ) order by mid DESC, createTime DESC, echatId DESC limit 1")
    ChatMessage getLatestMessage(String visitorId, Long companyId);

    /**
     * Returns rows above mid that have an et and a sendStatus other than 1, whether they are shown
     * or hidden.
     */
    @Query("SELECT * FROM messages where visitorId = :visitorId and companyId = :companyId and et not null and sendStatus != 1 and mid > :mid order by mid DESC, createTime DESC, echatId DESC")
    List<ChatMessage> getMessagesAfterMid(String visitorId, Long companyId, Integer mid);

    @Query("SELECT DISTINCT visitorId FROM messages where companyId = :companyId")
    List<String> getDistinctVisitorIds(Long companyId);

    /**
     * Counts visible rows below mid. With mids 1 to 20 all shown and mid 15, the result is 14.
     */
    @Query("select count(*) from messages where mid < :mid and visitorId = :visitorId and companyId = :companyId and show == 1 order by mid DESC, createTime DESC, echatId DESC")
    Long countMessagesBeforeMid(Long mid, String visitorId, Long companyId);
}
