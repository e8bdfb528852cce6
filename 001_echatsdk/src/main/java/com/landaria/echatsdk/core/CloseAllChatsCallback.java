/*
 * Turns the reply to a close-all-chats request into one status for the task's callback. A parsed
 * Result that reports success gives true. A server error gives false with its code and message. A
 * parse problem or a transport failure gives false.
 */
package com.landaria.echatsdk.core;

import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.model.BaseModel;
import com.landaria.echatsdk.model.api.Result;
import com.landaria.echatsdk.utils.RequestUtils;

public class CloseAllChatsCallback implements RequestUtils.ReqCallBack<String> {
    public final CloseAllChatsTask task;

    public CloseAllChatsCallback(final CloseAllChatsTask task) {
        this.task = task;
    }

    @Override
    public void onReqSuccess(String s) {
        if (task.core.isHttpDebug()) {
            LogUtils.iTag("EChat_Core", s);
        }

        // Any exception while parsing or reading the Result, including a null Result, is caught
        // below and reported as "request error" instead of escaping to the request layer.
        try {
            Result result = BaseModel.parseObject(s, Result.class);
            if (result.isSuccessful()) {
                task.core.callbackOnUiThread(task.callback, true, "close all chats succussful");
            } else {
                task.core.callbackOnUiThread(task.callback, false, String.format("closs all chats failed, %d, %s", result.getErrorCode(), result.getErrorMsg()));
            }
        } catch (Exception e) {
            LogUtils.eTag("EChat_Core", e);
            task.core.callbackOnUiThread(task.callback, false, "request error");
        }
    }

    @Override
    public void onReqFailed(String s) {
        LogUtils.eTag("EChat_Core", s);
        task.core.callbackOnUiThread(task.callback, false, s);
    }
}
