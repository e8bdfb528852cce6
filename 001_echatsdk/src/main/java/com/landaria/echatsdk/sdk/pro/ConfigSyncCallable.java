/*
 * Collects one visitor and company's stored config messages into a JSON payload named
 * forwardSyncConfigMessage for the web page. It then sets the forward flag to 1 on the messages
 * not yet forwarded. SyncMessageTask runs it in a Room transaction before ChatSyncCallable, so the
 * read and the flag update commit together.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.collection.ArrayMap;

import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.datalib.entity.ConfigMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 同步配置消息的事务
 * 注意，必须在事务中触发
 */
public class ConfigSyncCallable implements Callable<String> {

    public final SyncMessageTask task;

    public ConfigSyncCallable(SyncMessageTask task) {
        this.task = task;
    }

    @Override
    public String call() throws Exception {
        List<ConfigMessage> dataList = EChatCore.getInstance().getSessionRepository()
                .findMessages(task.visitorId, task.companyId);
        ArrayMap<String, Object> fromConfigMap = new ArrayMap<>();
        fromConfigMap.put("functionName", "forwardSyncConfigMessage");
        // Both branches store a list, so the JSON always carries a value array, which is empty
        // when nothing is stored.
        if (dataList.size() > 0) {
            fromConfigMap.put("value", dataList);
        } else {
            fromConfigMap.put("value", new ArrayList<>());
        }

        // 执行后更新 forward
        List<ConfigMessage> forwardDataList = dataList;

        List<Long> ids = new ArrayList<>();
        // For example, messages with isForward 0, 1, 0 give the ids of the first and third only.
        for (ConfigMessage configMessage : forwardDataList) {
            if (configMessage.getIsForward() == 0) {
                ids.add((long) configMessage.getEchatId());
            }
        }
        // setForward is skipped when no messages exist or all of them are already forwarded.
        if (!ids.isEmpty()) {
            int count = EChatCore.getInstance().getSessionRepository().setForward(1, ids);
            if (DebugFlags.isLogEnabled()) {
                LogUtils.iTag("EChat_Bridge", "[JSBridge] config message setForward 1, count -> " + count);
            }
        }

        return GsonUtils.toJson(fromConfigMap);
    }
}
