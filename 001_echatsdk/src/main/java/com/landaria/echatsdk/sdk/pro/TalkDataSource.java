/*
 * Contract for storing and querying Talk records by chat id, visitor and company, with setters and
 * counters over an int isCurrent flag. TalkRepository implements it by delegating to another
 * instance.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.landaria.echatsdk.datalib.entity.Talk;

import java.util.List;

/**
 * Talk数据源接口
 *
 * <p>定义Talk数据访问层的操作。
 */
public interface TalkDataSource {

    @WorkerThread
    Long insertTalk(Talk data);

    @WorkerThread
    void insertTalks(List<Talk> dataList);

    @WorkerThread
    int updateTalk(Talk talk);

    @WorkerThread
    int updateTalks(List<Talk> dataList);

    @WorkerThread
    int setCurrentByVisitor(String visitorId, int isCurrent);

    @WorkerThread
    int setCurrentByVisitorCompany(String visitorId, Long companyId, int isCurrent);

    @WorkerThread
    int setCurrentExcludingCompanies(String visitorId, List<Long> excludeCompanyIds, int isCurrent);

    @WorkerThread
    int countTalks();

    @WorkerThread
    int deleteTalksByChatId(int chatId);

    @WorkerThread
    List<Talk> getTalksByChatId(int chatId);

    @WorkerThread
    List<Talk> getRecentTalks(int chatId, int selectCount);

    @WorkerThread
    List<Talk> getRoamingTalks(int chatId, int isRoam, int isCurrent);

    @WorkerThread
    List<Talk> getTalksByVisitor(String visitorId, int isCurrent);

    @WorkerThread
    List<Talk> getTalksByVisitorCompany(String visitorId, Long companyId);

    @WorkerThread
    List<Talk> getTalksByTalkGroup(String visitorId, Long companyId, String talkGroupId);

    @WorkerThread
    boolean hasCurrentTalk(@NonNull String visitorId, Long companyId, int isCurrent);

    @WorkerThread
    boolean existsTalk(String visitorId, Long companyId);

    @WorkerThread
    int countCurrentTalks(String visitorId, Long companyId, int isCurrent);
}
