/*
 * Background task that sends the login request. It reads the core's current metaData, wraps it
 * with this task's pushInfo in LoginParams, and registers LoginResultCallback, which reports to
 * the caller and saves pushInfo. Its own return value is always null.
 */
package com.landaria.echatsdk.core;

import android.content.Context;

import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.utils.RequestUtils;

public class LoginTask extends ThreadUtils.Task<String> {
    public final String pushInfo;
    public final EChatCore core;
    public final ICore.StatusCallback callback;

    public LoginTask(final EChatCore core, final String pushInfo, final ICore.StatusCallback callback) {
        this.core = core;
        this.pushInfo = pushInfo;
        this.callback = callback;
    }

    @Override
    public String doInBackground() throws Throwable {
        String metaData = core.getMetaData();
        RequestUtils.getInstance(((Context) core.getApplication()).getApplicationContext())
                .requestAsyn(core.getSessionId() + "/chatapi/sdkLogin/1.0",
                        2,
                        new LoginParams(this, metaData),
                        new LoginResultCallback(this));

        return null;
    }

    @Override
    public void onSuccess(String result) {
    }

    @Override
    public void onCancel() {
    }

    /**
     * Exceptions thrown while building or dispatching the request end up here and reach the caller
     * as a failed status carrying the exception's message.
     */
    @Override
    public void onFail(Throwable t) {
        core.callbackOnUiThread(callback, false, t.getLocalizedMessage());
    }
}
