/*
 * Background task that starts a close-all-chats request. It picks the metaData, builds
 * CloseAllChatsParams and CloseAllChatsCallback around itself, and hands both to RequestUtils
 * under the session id prefix. The outcome reaches the caller only through the callback, and the
 * task's own result is always null.
 */
package com.landaria.echatsdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.utils.RequestUtils;

public class CloseAllChatsTask extends ThreadUtils.Task<Object> {
    public final EChatCore core;
    public final String metaData;
    public final ICore.StatusCallback callback;

    public CloseAllChatsTask(final EChatCore core, final String metaData, final ICore.StatusCallback callback) {
        this.core = core;
        this.metaData = metaData;
        this.callback = callback;
    }

    @Override
    public Object doInBackground() throws Throwable {
        String finalMetaData;
        // A null or empty metaData argument falls back to the core's stored metaData, so passing
        // "" sends whatever the core currently holds.
        if (TextUtils.isEmpty(metaData)) {
            finalMetaData = core.getMetaData();
        } else {
            finalMetaData = metaData;
        }
        RequestUtils.getInstance(((Context) core.getApplication()).getApplicationContext())
                .requestAsyn(core.getSessionId() + "/chatapi/sdkcmsc",
                        2,
                        new CloseAllChatsParams(this, finalMetaData),
                        new CloseAllChatsCallback(this));

        return null;
    }

    @Override
    public void onSuccess(Object result) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFail(Throwable t) {

    }
}
