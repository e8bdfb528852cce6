/*
 * Declares the store for ConfigMessage records. It covers blocking and queued writes, queries by
 * visitor, company and message type, a LiveData view, and deletions. Queued loads report back
 * through MessageListCallback, which keeps an empty result apart from a non-empty one.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.landaria.echatsdk.datalib.entity.ConfigMessage;

import java.util.List;

/**
 * 消息数据仓库
 *
 */
public interface MessageRepository {

    // 存储消息
    void saveMessage(@NonNull ConfigMessage message);
    // 更新消息
    void updateMessage(@NonNull ConfigMessage message);
    // 异步设置转发
    void setForwardAsync(int forward, List<Long> echatIdList);
    /**
     * Blocking form of setForwardAsync: it returns the DAO update's result to the caller instead
     * of only logging it.
     */
    Integer setForward(int forward, List<Long> echatIdList);
    // 插入消息
    void insertMessage(@NonNull ConfigMessage message);
    // 插入消息集合
    void insertMessages(@NonNull List<ConfigMessage> messages);
    // 加载消息
    void loadMessages(@NonNull MessageListCallback callback);
    // 查找消息
    List<ConfigMessage> findMessages(@NonNull String visitorId, @NonNull Long companyId);
    // 监听消息
    LiveData<List<ConfigMessage>> observeMessages(@NonNull String visitorId, @NonNull Long companyId);
    // 查找分组消息
    List<ConfigMessage> findMessagesByType(@NonNull String visitorId, @NonNull Long companyId, @NonNull String mt);
    // 按访客查找消息
    List<ConfigMessage> findMessagesByVisitor(@NonNull String visitorId);
    // 清空消息
    void clearMessages();
    // 删除消息
    int deleteMessage(ConfigMessage message);
    // 删除消息集合
    int deleteMessages(List<ConfigMessage> messages);

    // 消息集合加载回调
    interface MessageListCallback{
        /**
         * In MessageRepositoryImpl2 this is called only with a non-empty list; an empty one goes
         * to onEmpty.
         */
        void onLoaded(List<ConfigMessage> msgs);
        void onEmpty();
    }

    // 单条消息加载回调
    interface SingleMessageCallback{
        /**
         * Single-record counterpart of MessageListCallback, with the same split between a found
         * record and none.
         */
        void onLoaded(ConfigMessage msg);
        void onEmpty();
    }

}
