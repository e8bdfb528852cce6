/*
 * Stores, reads and deletes conversation records in the talk_list table through Room, which
 * generates each method from its annotation. Rows are filtered by visitor, company and chat, and
 * by the integer flags is_current and is_roam, which callers pass as plain ints. Several queries
 * treat a row as incomplete when min_mid, max_mid or talk_datetime is zero or negative. Every list
 * query returns rows newest first by talk_datetime.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.landaria.echatsdk.datalib.entity.Talk;

import java.util.List;

@Dao
public interface TalkDao {

    /**
     * On a key conflict the existing row is replaced, and the returned Long is the SQLite row id
     * of the inserted row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(Talk talk);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Talk> talks);

    @Delete
    int delete(Talk talk);

    @Delete
    int deleteAll(List<Talk> talkList);

    @Query("DELETE FROM talk_list WHERE visitor_id = :visitorId")
    int remove(String visitorId);

    @Query("DELETE FROM talk_list")
    int clearAll();

    /**
     * Removes incomplete rows for one visitor and company, but only those with is_current 0.
     */
    @Query("DELETE FROM talk_list WHERE (min_mid <= 0 or max_mid <= 0 or talk_datetime <= 0) and is_current = 0 and visitor_id = :visitorId and company_id = :companyId")
    int deleteStaleByVisitorCompany(String visitorId, Long companyId);

    @Query("DELETE FROM talk_list WHERE (min_mid <= 0 or max_mid <= 0 or talk_datetime <= 0) and is_current = 0 and chat_id = :chatId")
    int deleteStaleByChat(int chatId);

    /**
     * Unlike the incomplete-row deletes, this removes every matching row whether or not its ids
     * and time are set.
     */
    @Query("DELETE FROM talk_list WHERE visitor_id = :visitorId and company_id = :companyId and is_current = :isCurrent")
    int deleteByVisitorCompanyCurrent(String visitorId, Long companyId, int isCurrent);

    @Query("DELETE FROM talk_list WHERE visitor_id = :visitorId and is_current = :isCurrent")
    int deleteByVisitorCurrent(String visitorId, int isCurrent);

    /**
     * Rows whose company_id is in the list survive; with ids 3 and 7 excluded, only other
     * companies' rows are deleted.
     */
    @Query("DELETE FROM talk_list WHERE visitor_id = :visitorId and is_current = :isCurrent and company_id not in (:excludeCompanyIds)")
    int deleteByVisitorCurrentExcludingCompanies(String visitorId, List<Long> excludeCompanyIds, int isCurrent);

    @Query("SELECT * FROM talk_list ORDER BY talk_datetime DESC")
    List<Talk> getAll();

    @Query("SELECT * FROM talk_list WHERE chat_id = :chatId ORDER BY talk_datetime DESC")
    List<Talk> getByChat(int chatId);

    /**
     * Ordering runs before LIMIT, so this yields the newest selectCount rows.
     */
    @Query("SELECT * FROM talk_list WHERE chat_id = :chatId ORDER BY talk_datetime DESC LIMIT :selectCount")
    List<Talk> getByChatLimited(int chatId, int selectCount);

    @Query("SELECT * FROM talk_list WHERE chat_id = :chatId and is_current = :isCurrent and is_roam = :isRoam ORDER BY talk_datetime DESC")
    List<Talk> getByChatCurrentRoam(int chatId, int isCurrent, int isRoam);

    @Query("SELECT * FROM talk_list WHERE visitor_id = :visitorId and is_current = :isCurrent ORDER BY talk_datetime DESC")
    List<Talk> getByVisitorCurrent(String visitorId, int isCurrent);

    @Query("SELECT * FROM talk_list WHERE visitor_id = :visitorId and company_id = :companyId ORDER BY talk_datetime DESC")
    List<Talk> getByVisitorCompany(String visitorId, Long companyId);

    @Query("SELECT * FROM talk_list WHERE visitor_id = :visitorId and company_id = :companyId and talk_group_id = :talkGroupId ORDER BY talk_datetime DESC")
    List<Talk> getByVisitorCompanyGroup(String visitorId, Long companyId, String talkGroupId);

    /**
     * Room reads the single count as a boolean, so any count above zero gives true.
     */
    @Query("SELECT count(echat_id) FROM talk_list WHERE visitor_id = :visitorId and company_id = :companyId and is_current = :isCurrent and (min_mid <= 0 or max_mid <= 0 or talk_datetime <= 0)")
    boolean hasInvalidTalks(String visitorId, Long companyId, int isCurrent);

    /**
     * Checks only the newest non-current row, yielding true when its is_roam is 0.
     */
    @Query("SELECT is_roam == 0 FROM talk_list WHERE visitor_id = :visitorId and company_id = :companyId and is_current = 0 ORDER BY talk_datetime DESC LIMIT 1")
    boolean isLatestNotRoam(String visitorId, Long companyId);

    /**
     * Same incomplete-row test as deleteStaleByVisitorCompany, with is_current supplied instead of
     * fixed at 0.
     */
    @Query("DELETE FROM talk_list WHERE (min_mid <= 0 or max_mid <= 0 or talk_datetime <= 0) and is_current = :isCurrent and visitor_id = :visitorId and company_id = :companyId")
    int deleteInvalidByCurrent(String visitorId, Long companyId, int isCurrent);

    /**
     * Touches every row with that is_current value, across all visitors and companies.
     */
    @Query("UPDATE talk_list SET is_roam = :isRoam WHERE is_current = :isCurrent")
    void updateRoamByCurrent(int isCurrent, int isRoam);

    @Query("SELECT DISTINCT visitor_id FROM talk_list")
    List<String> getVisitorIds();
}
