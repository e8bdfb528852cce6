/*
 * Interprets the login reply and updates the stored binding state. Success reports true and
 * records the pushInfo that was used. A failure reports the error code and message, and clears the
 * stored metaData on code 114.
 */
package com.landaria.echatsdk.core;

import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.model.BaseModel;
import com.landaria.echatsdk.model.api.Result;
import com.landaria.echatsdk.utils.RequestUtils;

public class LoginResultCallback implements RequestUtils.ReqCallBack<String> {
    public final LoginTask task;

    public LoginResultCallback(final LoginTask task) {
        this.task = task;
    }

    @Override
    public void onReqSuccess(String s) {
        // A null Result or any parse error lands in the catch and is reported as "request error",
        // with no stored state changed.
        try {
            Result result = BaseModel.parseObject(s, Result.class);
            if (result.isSuccessful()) {
                task.core.callbackOnUiThread(task.callback, true, "successful");

                //存储pushinfo
                task.core.getMetaDataBind().setPushInfo(task.pushInfo).save();
            } else {
                // 114: clear the stored metaData
                if (result.getErrorCode() == 114) {
                    task.core.getMetaDataBind().setMetaData(null).save();
                }
                // The failure message has the form "code, message": error code 500 with message
                // "busy" gives "500, busy".
                task.core.callbackOnUiThread(task.callback, false, String.format("%d, %s", result.getErrorCode(), result.getErrorMsg()));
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
