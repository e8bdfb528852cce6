/*
 * Config message repository that forwards every call to the MessageRepository given at
 * construction and adds null checks on some inputs. A single shared instance is kept in INSTANCE;
 * callers get it from getInstance and use it like any MessageRepository.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.blankj.utilcode.util.ObjectUtils;
import com.landaria.echatsdk.datalib.entity.ConfigMessage;

import java.util.List;

/**
 * Config消息仓库
 */
public class ConfigMessageRepository implements MessageRepository {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    public static volatile ConfigMessageRepository INSTANCE = null;

    public final MessageRepository dataSource;

    /**
     * Only the first call builds the instance; later calls return it and ignore their argument, so
     * the data source cannot be swapped after that.
     */
    public static ConfigMessageRepository getInstance(MessageRepository localDataSource) {
        if (INSTANCE == null) {
            synchronized (ConfigMessageRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ConfigMessageRepository(localDataSource);
                }
            }
        }
        return INSTANCE;
    }

    public ConfigMessageRepository(@NonNull MessageRepository localDataSource) {
        // A null data source fails here through requireNonNull rather than on the first forwarded
        // call.
        dataSource = ObjectUtils.requireNonNull(localDataSource);
    }

    @Override
    public void saveMessage(@NonNull ConfigMessage message) {
        // Rejects a null message before the data source sees it; updateMessage, the forward
        // setters and the delete methods pass their arguments through without this check.
        ObjectUtils.requireNonNull(message);
        dataSource.saveMessage(message);
    }

    @Override
    public void updateMessage(@NonNull ConfigMessage message) {
        dataSource.updateMessage(message);
    }

    @Override
    public void setForwardAsync(int isForward, List<Long> echatIdList) {
        dataSource.setForwardAsync(isForward, echatIdList);
    }

    @Override
    public Integer setForward(int isForward, List<Long> echatIdList) {
        // Returns the data source's result unchanged.
        return dataSource.setForward(isForward, echatIdList);
    }

    @Override
    public void insertMessage(@NonNull ConfigMessage message) {
        ObjectUtils.requireNonNull(message);
        dataSource.insertMessage(message);
    }

    @Override
    public void insertMessages(@NonNull List<ConfigMessage> messages) {
        ObjectUtils.requireNonNull(messages);
        dataSource.insertMessages(messages);
    }

    @Override
    public List<ConfigMessage> findMessages(@NonNull String visitorId, @NonNull Long companyId) {
        ObjectUtils.requireNonNull(visitorId);
        ObjectUtils.requireNonNull(companyId);
        return dataSource.findMessages(visitorId, companyId);
    }

    @Override
    public LiveData<List<ConfigMessage>> observeMessages(@NonNull String visitorId, @NonNull Long companyId) {
        ObjectUtils.requireNonNull(visitorId);
        ObjectUtils.requireNonNull(companyId);
        return dataSource.observeMessages(visitorId, companyId);
    }

    @Override
    public void loadMessages(@NonNull final MessageListCallback callback) {
        ObjectUtils.requireNonNull(callback);
        // Wraps the caller's callback so each outcome, onLoaded with the list or onEmpty, is
        // relayed as is; the wrapper adds nothing else.
        dataSource.loadMessages(new MessageListCallback() {

            @Override
            public void onLoaded(List<ConfigMessage> messages) {
                callback.onLoaded(messages);
            }

            @Override
            public void onEmpty() {
                callback.onEmpty();
            }
        });
    }

    @Override
    public List<ConfigMessage> findMessagesByType(@NonNull String visitorId, @NonNull Long companyId, @NonNull String mt) {
        ObjectUtils.requireNonNull(visitorId);
        ObjectUtils.requireNonNull(companyId);
        ObjectUtils.requireNonNull(mt);
        return dataSource.findMessagesByType(visitorId, companyId, mt);
    }

    @Override
    public List<ConfigMessage> findMessagesByVisitor(@NonNull String visitorId) {
        ObjectUtils.requireNonNull(visitorId);
        return dataSource.findMessagesByVisitor(visitorId);
    }

    @Override
    public void clearMessages() {
        dataSource.clearMessages();
    }

    @Override
    public int deleteMessage(ConfigMessage message) {
        // Returns the data source's int result unchanged, as deleteMessages does.
        return dataSource.deleteMessage(message);
    }

    @Override
    public int deleteMessages(List<ConfigMessage> messages) {
        return dataSource.deleteMessages(messages);
    }
}
