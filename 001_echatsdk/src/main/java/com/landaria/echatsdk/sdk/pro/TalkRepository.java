/*
 * Repository that forwards every TalkDataSource call to the data source it was built with and
 * returns that result unchanged, adding no caching or checks. One shared instance is kept in
 * INSTANCE and handed out by getInstance.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.NonNull;

import com.landaria.echatsdk.datalib.entity.Talk;

import java.util.List;

/**
 * Talk数据仓库类
 */
public class TalkRepository implements TalkDataSource {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built repository to
     * other threads.
     */
    public static volatile TalkRepository INSTANCE = null;

    public final TalkDataSource dataSource;

    /**
     * There is no null check here, unlike ConfigMessageRepository; a null source shows up only as
     * a NullPointerException on the first forwarded call.
     */
    public TalkRepository(TalkDataSource localDataSource) {
        dataSource = localDataSource;
    }

    /**
     * The argument matters only on the first call; later calls return the existing instance
     * whatever source they pass.
     */
    public static TalkRepository getInstance(TalkDataSource localDataSource) {
        if (INSTANCE == null) {
            synchronized (TalkRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TalkRepository(localDataSource);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public Long insertTalk(Talk data) {
        // The Long returned by the source is passed back as is, including a null one.
        return dataSource.insertTalk(data);
    }

    @Override
    public void insertTalks(List<Talk> dataList) {
        dataSource.insertTalks(dataList);
    }

    @Override
    public int updateTalk(Talk talk) {
        return dataSource.updateTalk(talk);
    }

    @Override
    public int updateTalks(List<Talk> dataList) {
        return dataSource.updateTalks(dataList);
    }

    @Override
    public int setCurrentByVisitor(String visitorId, int isCurrent) {
        return dataSource.setCurrentByVisitor(visitorId, isCurrent);
    }

    @Override
    public int setCurrentByVisitorCompany(String visitorId, Long companyId, int isCurrent) {
        return dataSource.setCurrentByVisitorCompany(visitorId, companyId, isCurrent);
    }

    @Override
    public int setCurrentExcludingCompanies(String visitorId, List<Long> excludeCompanyIds, int isCurrent) {
        // The exclusion list is handed over untouched, so how an empty or null list behaves
        // depends on the source.
        return dataSource.setCurrentExcludingCompanies(visitorId, excludeCompanyIds, isCurrent);
    }

    @Override
    public int countTalks() {
        return dataSource.countTalks();
    }

    /**
     * Deletes, counts and updates all report the source's own int result.
     */
    @Override
    public int deleteTalksByChatId(int chatId) {
        return dataSource.deleteTalksByChatId(chatId);
    }

    @Override
    public List<Talk> getTalksByChatId(int chatId) {
        return dataSource.getTalksByChatId(chatId);
    }

    @Override
    public List<Talk> getRecentTalks(int chatId, int selectCount) {
        return dataSource.getRecentTalks(chatId, selectCount);
    }

    @Override
    public List<Talk> getRoamingTalks(int chatId, int isRoam, int isCurrent) {
        return dataSource.getRoamingTalks(chatId, isRoam, isCurrent);
    }

    @Override
    public List<Talk> getTalksByVisitor(String visitorId, int isCurrent) {
        return dataSource.getTalksByVisitor(visitorId, isCurrent);
    }

    @Override
    public List<Talk> getTalksByVisitorCompany(String visitorId, Long companyId) {
        return dataSource.getTalksByVisitorCompany(visitorId, companyId);
    }

    @Override
    public List<Talk> getTalksByTalkGroup(String visitorId, Long companyId, String talkGroupId) {
        return dataSource.getTalksByTalkGroup(visitorId, companyId, talkGroupId);
    }

    @Override
    public boolean hasCurrentTalk(@NonNull String visitorId, Long companyId, int isCurrent) {
        // Like every method here, this must run on a worker thread, as the interface's
        // @WorkerThread marks require.
        return dataSource.hasCurrentTalk(visitorId, companyId, isCurrent);
    }

    @Override
    public boolean existsTalk(String visitorId, Long companyId) {
        return dataSource.existsTalk(visitorId, companyId);
    }

    @Override
    public int countCurrentTalks(String visitorId, Long companyId, int isCurrent) {
        return dataSource.countCurrentTalks(visitorId, companyId, isCurrent);
    }
}
