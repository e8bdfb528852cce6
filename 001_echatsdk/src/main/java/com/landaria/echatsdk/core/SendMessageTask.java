/*
 * Background task that sends a text message for the current visitor. It reads the core's metaData,
 * builds SendMessageParams from it together with this task's company id and content, and registers
 * SendMessageCallback for the reply. The return value is always null, and results come only
 * through the callback.
 */
package com.landaria.echatsdk.core;

import android.content.Context;

import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.utils.RequestUtils;

public class SendMessageTask extends ThreadUtils.Task<String> {
    public final EChatCore core;
    /**
     * Optional target company: null means the platform company id is used and no signature is
     * sent.
     */
    public final Long companyId;
    public final String content;
    public final ICore.StatusCallback callback;

    public SendMessageTask(final EChatCore core, final Long companyId, final String content, final ICore.StatusCallback callback) {
        this.core = core;
        this.companyId = companyId;
        this.content = content;
        this.callback = callback;
    }

    @Override
    public String doInBackground() throws Throwable {
        String metaData = core.getMetaData();
        RequestUtils.getInstance(((Context) core.getApplication()).getApplicationContext())
                .requestAsyn(core.getSessionId() + "/stm/1.1",
                        0,
                        new SendMessageParams(this, metaData),
                        new SendMessageCallback(this));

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
