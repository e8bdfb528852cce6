/*
 * Implements MessageRepository over a MessageDao, held as a lazily created process-wide instance.
 * Most methods call the DAO directly on the caller's thread. updateMessage, setForwardAsync,
 * loadMessages and clearMessages instead wrap the DAO call in a task passed to runAsync from
 * AsyncTaskRunner. Of these, only setForwardAsync and loadMessages attach a result callback.
 * Callers choose between the blocking and the queued form; saveMessage and updateMessage, for
 * example, issue the same updateConfig call.
 */
package com.landaria.echatsdk.sdk.pro;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.blankj.utilcode.util.ObjectUtils;
import com.landaria.echatsdk.datalib.entity.ConfigMessage;

import java.util.List;

/**
 * 消息数据仓库
 *
 */
public class MessageRepositoryImpl2 extends AsyncTaskRunner implements MessageRepository {
    // 单例实例
    public static volatile MessageRepositoryImpl2 INSTANCE;
    // 消息数据访问对象
    public final MessageDao messageDao;

    // 构造函数
    public MessageRepositoryImpl2(@NonNull MessageDao messageDao) {
        // A null DAO is rejected here with an exception, so later methods use messageDao without
        // checking it.
        this.messageDao = ObjectUtils.requireNonNull(messageDao);
    }
    // 获取单例实例
    public static MessageRepositoryImpl2 getInstance(@NonNull MessageDao messageDao) {
        // Double-checked locking; INSTANCE is volatile so other threads see a fully built object.
        // Only the first call's DAO is kept, and later arguments are ignored once INSTANCE is set.
        if (INSTANCE == null) {
            synchronized (MessageRepositoryImpl2.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MessageRepositoryImpl2(messageDao);
                }
            }
        }
        return INSTANCE;
    }
    // 获取消息数据访问对象
    public static MessageDao getMessageDao(MessageRepositoryImpl2 repository) {
        // Static accessor the anonymous tasks below use to reach the DAO of the enclosing
        // repository.
        return repository.messageDao;
    }

    @Override
    public void saveMessage(@NonNull ConfigMessage message) {
        // A null message throws here before the DAO is touched.
        ObjectUtils.requireNonNull(message);
        messageDao.updateConfig(message);
    }

    @Override
    public void updateMessage(@NonNull final ConfigMessage message) {
        // No callback is attached, so the caller is not told when the update has run.
        runAsync(new AsyncTaskRunner.Task<Object>() {
            @Override
            public Object run() {
                getMessageDao(MessageRepositoryImpl2.this).updateConfig(message);
                return null;
            }
        });
    }

    @Override
    public void setForwardAsync(final int forward, final List<Long> echatIdList){
        runAsync(new AsyncTaskRunner.Task<Integer>() {
            @Override
            public Integer run() {
                return getMessageDao(MessageRepositoryImpl2.this).updateForwardState(forward, echatIdList);
            }
        }, new AsyncTaskRunner.Callback<Integer>() {
            @Override
            public void onResult(Integer result) {
                // The DAO result is only logged under the EChat_Db tag; callers that need it use
                // setForward.
                Log.i("EChat_Db", "setForwardAsync result -> " + result);
            }
        });
    }

    @Override
    public Integer setForward(int forward, List<Long> echatIdList) {
        return messageDao.updateForwardState(forward, echatIdList);
    }

    @Override
    public void insertMessage(@NonNull ConfigMessage message) {
        messageDao.insert(message);
    }

    @Override
    public void insertMessages(@NonNull List<ConfigMessage> messages) {
        messageDao.updateConfigs(messages);
    }

    @Override
    public void loadMessages(@NonNull final MessageListCallback callback) {
        // The callback is checked before any work is queued, so a null callback fails on the
        // caller's thread.
        ObjectUtils.requireNonNull(callback);
        runAsync(
                new AsyncTaskRunner.Task<List<ConfigMessage>>() {
                    @Override
                    public List<ConfigMessage> run() {
                        return getMessageDao(MessageRepositoryImpl2.this).findAll();
                    }
                },
                new AsyncTaskRunner.Callback<List<ConfigMessage>>() {
                    @Override
                    public void onResult(List<ConfigMessage> messages) {
                        // An empty list goes to onEmpty and any other list to onLoaded, so
                        // onLoaded never receives an empty list.
                        if (messages.isEmpty()) {
                            callback.onEmpty();
                        } else {
                            callback.onLoaded(messages);
                        }
                    }
                }
        );
    }

    @Override
    public List<ConfigMessage> findMessages(@NonNull String uid, @NonNull Long companyId) {
        // Both keys must be non-null here; findMessagesByType and findMessagesByVisitor pass their
        // arguments on without this check.
        ObjectUtils.requireNonNull(uid);
        ObjectUtils.requireNonNull(companyId);
        return messageDao.findConfigs(uid, companyId);
    }

    @Override
    public LiveData<List<ConfigMessage>> observeMessages(@NonNull String uid, @NonNull Long companyId) {
        ObjectUtils.requireNonNull(uid);
        ObjectUtils.requireNonNull(companyId);
        return messageDao.observeNotForwarded(uid, companyId);
    }

    @Override
    public List<ConfigMessage> findMessagesByType(@NonNull String uid, @NonNull Long companyId, @NonNull String mt) {
        return messageDao.findConfigsByType(uid, companyId, mt);
    }

    @Override
    public List<ConfigMessage> findMessagesByVisitor(@NonNull String uid) {
        return messageDao.findByVisitorId(uid);
    }

    @Override
    public void clearMessages() {
        // Queued like updateMessage, with no completion callback.
        runAsync(new AsyncTaskRunner.Task<Object>() {
            @Override
            public Object run() {
                getMessageDao(MessageRepositoryImpl2.this).deleteAll();
                return null;
            }
        });
    }

    @Override
    public int deleteMessage(ConfigMessage message) {
        return messageDao.deleteConfig(message);
    }

    @Override
    public int deleteMessages(List<ConfigMessage> messages) {
        return messageDao.deleteConfigs(messages);
    }
}
