/*
 * Maps the send-message reply onto the task's status callback. A body that parses to null is
 * handed to onReqFailed, so the caller gets false with the raw body as the message.
 */
package com.landaria.echatsdk.core;

import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.model.BaseModel;
import com.landaria.echatsdk.model.api.Result;
import com.landaria.echatsdk.utils.RequestUtils;

public class SendMessageCallback implements RequestUtils.ReqCallBack<String> {
    public final SendMessageTask task;

    public SendMessageCallback(final SendMessageTask task) {
        this.task = task;
    }

    @Override
    public void onReqSuccess(String s) {
        if (task.core.isHttpDebug()) {
            LogUtils.iTag("EChat_Core", s);
        }

        Result result = BaseModel.parseObject(s, Result.class);
        if (result == null) {
            onReqFailed(s);
            return;
        }
        if (result.isSuccessful()) {
            // On success the server's errorMsg text is passed through as the message, whatever it
            // contains.
            task.core.callbackOnUiThread(task.callback, result.isSuccessful(), result.getErrorMsg());
        } else {
            // Failures read "code, message": code 3 with message "denied" gives "3, denied".
            task.core.callbackOnUiThread(task.callback, false, String.format("%d, %s", result.getErrorCode(), result.getErrorMsg()));
        }
    }

    @Override
    public void onReqFailed(String s) {
        LogUtils.eTag("EChat_Core", s);
        task.core.callbackOnUiThread(task.callback, false, s);
    }
}
