/*
 * Collects the stored config messages for one visitor and company, packs them as a
 * forwardConfigMessage call for the page, and marks the ones not yet forwarded as forwarded. It
 * runs inside the Room transaction that ForwardConfigTask opens, so the read and the isForward
 * update commit together. It returns the JSON string that the task hands to the page.
 */
package com.landaria.echatsdk.sdk.pro;

import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.datalib.entity.ConfigMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class ForwardConfigCallable implements Callable<String> {
    public final ForwardConfigTask task;

    public ForwardConfigCallable(ForwardConfigTask task) {
        this.task = task;
    }

    @Override
    public String call() throws Exception {
        List<ConfigMessage> messages = EChatCore.getInstance().getSessionRepository().findMessages(task.visitorId, task.companyId);
        HashMap<String, Object> data = new HashMap<>();
        data.put("functionName", "forwardConfigMessage");

        if (messages.size() > 0) {
            data.put("value", messages);
        } else {
            data.put("value", new ArrayList<ConfigMessage>());
        }

        // Example: messages with echatId 5 (isForward 0) and 7 (isForward 1) give ids [5], so only
        // row 5 is set to 1. The JSON is built from the objects loaded before the update, so it
        // still shows isForward 0 for row 5.
        List<Long> ids = new ArrayList<>();
        for (ConfigMessage message : messages) {
            if (message.getIsForward() == 0) {
                ids.add((long) message.getEchatId());
            }
        }

        if (!ids.isEmpty()) {
            int count = EChatCore.getInstance().getSessionRepository().setForward(1, ids);
            if (DebugFlags.isLogEnabled()) {
                LogUtils.iTag("EChat_Bridge", "[JSBridge] config message setForward 1, count -> " + count);
            }
        } else {
            if (DebugFlags.isLogEnabled()) {
                LogUtils.iTag("EChat_Bridge", "[JSBridge] nothing config message need setForward 1");
            }
        }

        return GsonUtils.toJson(data);
    }
}
