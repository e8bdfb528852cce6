/*
 * Background task that runs ForwardConfigCallable in a database transaction and reports back to
 * GetConfigMessageHandler. On success the page gets the JSON; on cancel or failure it gets
 * forwardConfigMessage with null. Every outcome sends HANDLE_FORWARD_CONFIG_MESSAGE with true,
 * closing the false message the handler sends before it starts the task.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.room.RoomDatabase;

import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.UiMessageUtils;

public class ForwardConfigTask extends ThreadUtils.Task<String> {

    public final String visitorId;
    public final long companyId;
    public final GetConfigMessageHandler handler;

    public ForwardConfigTask(GetConfigMessageHandler handler, String visitorId, long companyId) {
        this.handler = handler;
        this.visitorId = visitorId;
        this.companyId = companyId;
    }

    @Override
    public String doInBackground() throws Throwable {
        // runInTransaction rolls back the forward-state update if the callable throws, and the
        // exception then reaches onFail.
        return ((RoomDatabase) EChatCore.getInstance().getDatabase()).runInTransaction(new ForwardConfigCallable(this));
    }

    @Override
    public void onSuccess(String result) {
        handler.callJSFunction(result);
        UiMessageUtils.getInstance().send(EChatConstants.HANDLE_FORWARD_CONFIG_MESSAGE, true);
    }

    @Override
    public void onCancel() {
        handler.callJSFunction("forwardConfigMessage", null);
        UiMessageUtils.getInstance().send(EChatConstants.HANDLE_FORWARD_CONFIG_MESSAGE, true);
    }

    @Override
    public void onFail(Throwable t) {
        LogUtils.eTag("EChat_Bridge", t);
        handler.callJSFunction("forwardConfigMessage", null);
        UiMessageUtils.getInstance().send(EChatConstants.HANDLE_FORWARD_CONFIG_MESSAGE, true);
    }
}
