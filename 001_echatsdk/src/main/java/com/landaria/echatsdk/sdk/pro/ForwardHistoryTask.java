/*
 * Background task behind GetChatMessageBridge's non-roaming path. doInBackground runs
 * ForwardHistoryCallable inside one Room transaction and then broadcasts the unread change. The
 * success, failure and cancel callbacks each hand a result to the page. Each also sends
 * HANDLE_FORWARD_CHAT_MESSAGE with true, pairing with the false the bridge sends before queueing.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.room.RoomDatabase;

import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.UiMessageUtils;

public class ForwardHistoryTask extends ThreadUtils.Task<String> {

    public final Long mid;
    public final String visitorId;
    public final Long companyId;
    public final int selectCount;
    public final GetChatMessageBridge bridge;

    public ForwardHistoryTask(GetChatMessageBridge bridge, Long mid, String visitorId, Long companyId, int selectCount) {
        this.bridge = bridge;
        this.mid = mid;
        this.visitorId = visitorId;
        this.companyId = companyId;
        this.selectCount = selectCount;
    }

    @Override
    public String doInBackground() throws Throwable {
        // runInTransaction groups the message read, the forward-status update and the unread
        // reset, so they commit or roll back together.
        String result = ((RoomDatabase) EChatCore.getInstance().getDatabase()).runInTransaction(new ForwardHistoryCallable(this));

        bridge.sendUnreadBroadcast(companyId);

        return result;
    }

    @Override
    public void onSuccess(String result) {
        bridge.callJSFunction(result);

        UiMessageUtils.getInstance().send(EChatConstants.HANDLE_FORWARD_CHAT_MESSAGE, true);
    }

    @Override
    public void onFail(Throwable t) {
        LogUtils.eTag("EChat_Bridge", t);

        // On failure the page still receives a forwardHistoryMessage call, with null as its value.
        bridge.callJSFunction("forwardHistoryMessage", null);

        UiMessageUtils.getInstance().send(EChatConstants.HANDLE_FORWARD_CHAT_MESSAGE, true);
    }

    @Override
    public void onCancel() {
        bridge.callJSFunction("forwardHistoryMessage", null);

        UiMessageUtils.getInstance().send(EChatConstants.HANDLE_FORWARD_CHAT_MESSAGE, true);
    }
}
