/*
 * Background task that pushes new metaData to the server. UpdateMetaDataParams carries the value,
 * and UpdateMetaDataCallback stores it locally only once the server accepts it. The task's result
 * is always null, and exceptions raised while building or sending reach the caller through onFail
 * as a failed status.
 */
package com.landaria.echatsdk.core;

import android.content.Context;

import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.utils.RequestUtils;

public class UpdateMetaDataTask extends ThreadUtils.Task<String> {
    public final EChatCore core;
    /**
     * This is the value sent and, on success, saved; it is not merged with the core's current
     * metaData.
     */
    public final String metaData;
    public final ICore.StatusCallback callback;

    public UpdateMetaDataTask(final EChatCore core, final String metaData, final ICore.StatusCallback callback) {
        this.core = core;
        this.metaData = metaData;
        this.callback = callback;
    }

    @Override
    public String doInBackground() throws Throwable {
        RequestUtils.getInstance(((Context) core.getApplication()).getApplicationContext())
                .requestAsyn(core.getSessionId() + "/chatapi/upvmd",
                        0,
                        new UpdateMetaDataParams(this),
                        new UpdateMetaDataCallback(this));

        return null;
    }

    @Override
    public void onSuccess(String result) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFail(Throwable t) {
        core.callbackOnUiThread(callback, false, t.getLocalizedMessage());
    }
}
