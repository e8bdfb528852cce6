/*
 * Background task that pushes one visitor event. Query fields come from VisitorEventParams, built
 * on the core's current metaData. The event object is serialized to JSON with Gson as the request
 * body, and VisitorEventCallback reports the reply. The task's own result is always null.
 */
package com.landaria.echatsdk.core;

import android.content.Context;

import com.landaria.echatsdk.core.model.VisEvt;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.utils.RequestUtils;

public class VisitorEventTask extends ThreadUtils.Task<String> {
    public final EChatCore core;
    public final Long companyId;
    public final VisEvt visEvt;
    public final ICore.StatusCallback callback;

    public VisitorEventTask(final EChatCore core, final Long companyId, final VisEvt visEvt, final ICore.StatusCallback callback) {
        this.core = core;
        this.companyId = companyId;
        this.visEvt = visEvt;
        this.callback = callback;
    }

    @Override
    public String doInBackground() throws Throwable {
        String metaData = core.getMetaData();
        RequestUtils.getInstance(((Context) core.getApplication()).getApplicationContext())
                .requestPostJsonByAsyn(core.getSessionId() + "/pushVisitorEvent/1.1",
                        new VisitorEventParams(this, metaData),
                        GsonUtils.toJson(visEvt),
                        new VisitorEventCallback(this));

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
        // Exceptions raised while building params, serializing visEvt or dispatching the request
        // reach the caller here as a failed status carrying the exception's message.
        core.callbackOnUiThread(callback, false, t.getLocalizedMessage());
    }
}
