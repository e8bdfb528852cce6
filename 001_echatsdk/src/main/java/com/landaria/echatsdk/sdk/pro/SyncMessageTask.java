/*
 * Background job behind getSyncMessage that runs ConfigSyncCallable and then ChatSyncCallable,
 * each in its own Room transaction, and returns their two JSON strings. On success both strings
 * are passed to the bridge's callJSFunction, config first. Whether the task succeeds, is cancelled
 * or fails, forwarding is switched back on, undoing the bridge's setForwardState(false).
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.room.RoomDatabase;

import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;

/**
 * 同步消息 适用于配置消息和聊天消息
 */
public class SyncMessageTask extends ThreadUtils.Task<String[]> {

    public final String visitorId;
    public final Long companyId;
    public final SyncMessageBridge bridge;

    public SyncMessageTask(SyncMessageBridge bridge, String visitorId, Long companyId) {
        this.bridge = bridge;
        this.visitorId = visitorId;
        this.companyId = companyId;
    }

    @Override
    public String[] doInBackground() throws Throwable {
        // region 同步配置消息
        String fromConfigString = ((RoomDatabase) EChatCore.getInstance().getDatabase())
                .runInTransaction(new ConfigSyncCallable(this));
        // endregion 同步配置消息

        // region 同步聊天消息
        String fromServiceChatString = ((RoomDatabase) EChatCore.getInstance().getDatabase())
                .runInTransaction(new ChatSyncCallable(this));
        // endregion 同步聊天消息

        return new String[] {
                fromConfigString,
                fromServiceChatString
        };
    }

    @Override
    public void onSuccess(String[] result) {
        if (result.length == 2) {
            bridge.callJSFunction(result[0]);
            bridge.callJSFunction(result[1]);
        } else {
            EChatCoreUtils.nativeDebug("getSyncMessage error -> results length is not 2");
        }
        // Runs after both JS calls and also when the length check fails.
        bridge.setForwardState(true);
    }

    @Override
    public void onCancel() {
        EChatCoreUtils.nativeDebug("getSyncMessage is cancel");
        bridge.setForwardState(true);
    }

    @Override
    public void onFail(Throwable throwable) {
        LogUtils.eTag("EChat_Bridge", throwable);
        EChatCoreUtils.nativeDebug("getSyncMessage error -> " + throwable.getLocalizedMessage());
        bridge.setForwardState(true);
    }
}
