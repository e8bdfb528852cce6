/*
 * JavaScript bridge for getChatMessage that answers with a forwardHistoryMessage call. handle
 * parses the request and sends HANDLE_FORWARD_CHAT_MESSAGE with false. It then runs
 * fetchChatMessagesV1 when the roaming H5 interface is supported, or queues a ForwardHistoryTask
 * otherwise. Both paths load on an IO thread, broadcast an unread change through
 * sendUnreadBroadcast and call back into the page. Both send the same UI message with true on
 * every outcome.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;
import androidx.collection.ArrayMap;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.UiMessageUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * 拉取聊天记录的桥接实现，负责将消息转发到 H5 并在必要时触发本地查询/同步。
 */
public class GetChatMessageBridge extends BaseBridge {

    public static final String FUNCTION_NAME = "getChatMessage";

    /**
     * Kept per bridge instance. Once the first latest-page fetch on the roaming route starts a
     * roam sync, later fetches skip it.
     */
    public boolean messageRoamed = false;

    public GetChatMessageBridge(Activity activity, AgentWeb mAgentWeb) {
        super(activity, mAgentWeb);
    }

    @Override
    public int getSupportedModes() {
        return 128;
    }

    @Override
    public String handle(String data) {
        if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag("EChat_Bridge", "[JSBridge] GetChatMessage: " + data);
        }

        // An empty request returns without sending any UI message, so no false/true pair is
        // started.
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        JSONObject jsonObject = JsonUtils.fromJson(data);

        // Missing fields fall back to the org.json defaults: visitorId "", companyId and mid 0,
        // and selectCount 20. A request without mid therefore asks for the latest page.
        String visitorId = jsonObject.optString("visitorId");
        Long companyId = jsonObject.optLong("companyId");
        Long mid = jsonObject.optLong("mid");
        int selectCount = jsonObject.optInt("selectCount", 20);

        // Announces a pending fetch. Every completion path of both fetch routes sends the matching
        // true.
        UiMessageUtils.getInstance().send(EChatConstants.HANDLE_FORWARD_CHAT_MESSAGE, false);

        if (ChatRoamManager.getInstance().isH5InterfaceSupported()) {
            fetchChatMessagesV1(visitorId, companyId, mid, selectCount);
        } else {
            queueForwardTask(visitorId, companyId, mid, selectCount);
        }

        return null;
    }

    public final void fetchChatMessagesV1(String visitorId, Long companyId, Long mid, int selectCount) {
        if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag("EChat_Bridge", "getChatMessage -> V1 support message roam, mid ->" + mid);
        }

        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
            @Override
            public String doInBackground() throws Throwable {
                String param;

                // Roam lookup needs all three conditions; otherwise, or for a latest-page request,
                // messages come from local storage. For example, a VIP with roaming on asking for
                // mid 500 goes to getHistoryMessageWithRoam.
                if (EChatCore.getInstance().isVip() && ChatRoamManager.getInstance().isRoamEnabled() && ChatRoamManager.getInstance().isH5InterfaceSupported()) {
                    if (mid <= 0L) {
                        param = fetchMessagesLocal(visitorId, companyId, mid, selectCount);

                        // 首次拉取最新消息时触发一次漫游同步
                        if (!messageRoamed) {
                            messageRoamed = true;
                            ChatRoamManager.getInstance().requestRoamSync();
                        }
                    } else {
                        param = ChatRoamManager.getInstance().getHistoryMessageWithRoam(visitorId, companyId, mid, selectCount);
                    }
                } else {
                    param = fetchMessagesLocal(visitorId, companyId, mid, selectCount);
                }

                // Runs on the IO thread before the result is delivered, on both the local and the
                // roam route.
                sendUnreadBroadcast(companyId);

                return param;
            }

            @Override
            public void onSuccess(String param) {
                callJSFunction(param);

                UiMessageUtils.getInstance().send(EChatConstants.HANDLE_FORWARD_CHAT_MESSAGE, true);
            }

            @Override
            public void onCancel() {
                LogUtils.eTag("EChat_Bridge", "getChatMessage cancel");

                // Unlike ForwardHistoryTask, which sends null, this route reports errors as a
                // value with action "error" and a reason.
                Map<String, Object> param = new ArrayMap<>();

                Map<String, Object> value = new ArrayMap<>();
                value.put("action", "error");
                value.put("reason", "cancel!");

                param.put("functionName", "forwardHistoryMessage");
                param.put("value", value);

                callJSFunction(GsonUtils.toJson(param));

                UiMessageUtils.getInstance().send(EChatConstants.HANDLE_FORWARD_CHAT_MESSAGE, true);
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.eTag("EChat_Bridge", "getChatMessage error", t);

                Map<String, Object> param = new ArrayMap<>();

                Map<String, Object> value = new ArrayMap<>();
                value.put("action", "error");
                value.put("reason", "fail -> " + t.getLocalizedMessage());

                param.put("functionName", "forwardHistoryMessage");
                param.put("value", value);

                callJSFunction(GsonUtils.toJson(param));

                UiMessageUtils.getInstance().send(EChatConstants.HANDLE_FORWARD_CHAT_MESSAGE, true);
            }
        });
    }

    @WorkerThread
    public final String fetchMessagesLocal(String visitorId, Long companyId, Long mid, int selectCount) {
        return ChatRoamManager.getInstance().queryLocalMessagesJson(visitorId, companyId, mid, selectCount);
    }

    public final void queueForwardTask(String visitorId, Long companyId, Long mid, int selectCount) {
        // The 10 is the priority argument of ThreadUtils.executeByIo.
        ThreadUtils.executeByIo(new ForwardHistoryTask(this, mid, visitorId, companyId, selectCount), 10);
    }

    public final void sendUnreadBroadcast(Long companyId) {
        Intent intent = new Intent("com.landaria.echatsdk.action.SDK_UNREAD_CHANGE");
        intent.putExtra("extra_unread_change", 0);
        // companyId is narrowed with intValue, so only its low 32 bits reach the receiver. A null
        // companyId throws here.
        intent.putExtra("extra_companyid", companyId.intValue());
        intent.putExtra("extra_unread_time", System.currentTimeMillis());
        // setPackage limits delivery to receivers in the host application's own package.
        intent.setPackage(EChatCore.getInstance().getApplication().getPackageName());

        getActivity().sendBroadcast(intent);
    }
}
