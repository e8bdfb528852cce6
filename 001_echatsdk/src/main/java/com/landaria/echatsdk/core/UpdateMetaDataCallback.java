/*
 * Handles the update-metadata reply. Success reports true and then saves the task's metaData
 * through VipMetaDataManager. A server error reports false with a fixed prefix plus the code and
 * message. Any parse problem reports "request error".
 */
package com.landaria.echatsdk.core;

import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.model.BaseModel;
import com.landaria.echatsdk.model.api.Result;
import com.landaria.echatsdk.sdk.pro.VipMetaDataManager;
import com.landaria.echatsdk.utils.RequestUtils;

public class UpdateMetaDataCallback implements RequestUtils.ReqCallBack<String> {
    public final UpdateMetaDataTask task;

    public UpdateMetaDataCallback(final UpdateMetaDataTask task) {
        this.task = task;
    }

    @Override
    public void onReqSuccess(String s) {
        if (task.core.isHttpDebug()) {
            LogUtils.iTag("EChat_Core", "updateMetaData request result ", s);
        }

        try {
            Result result = BaseModel.parseObject(s, Result.class);
            // The new metaData is stored only after the server accepts it, so a failed update
            // leaves the saved value as it was.
            if (result.isSuccessful()) {
                task.core.callbackOnUiThread(task.callback, true, "update metadata succussful");

                // 更新变量
                VipMetaDataManager.getInstance().setMetaData(task.metaData).save();
            } else {
                // Code 7 with message "bad" gives "更新失败, 7, bad".
                task.core.callbackOnUiThread(task.callback, false, String.format("更新失败, %d, %s", result.getErrorCode(), result.getErrorMsg()));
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
