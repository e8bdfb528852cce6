/*
 * Handles the web page's setChatStatus call. It parses a JSON payload with visitorId, companyId
 * and chatStatus. It rejects the call when an encrypted visitor id exists locally and the payload
 * doesn't match; otherwise it writes the status through the chat repository on an IO thread.
 * handle returns null on every path, so the page gets no result and the outcome is only logged.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.text.TextUtils;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;

import org.json.JSONObject;

/**
 * 设置会话状态
 */
public class SetChatStatusBridge extends BaseBridge {

    public static final String FUNCTION_NAME = "setChatStatus";

    public SetChatStatusBridge(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public String handle(String data) {
        if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag("EChat_Bridge", StringConcatUtils.concat("[DEBUG] SetChatStatus: ", data));
        }
        // Null or empty data is dropped before any JSON parsing.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        final JSONObject jsonObject = JsonUtils.fromJson(data);
        final String visitorId = jsonObject.optString("visitorId");
        final long companyId = jsonObject.optLong("companyId");
        // The check applies only when an encrypted visitor id is set. Then an empty visitorId, a
        // visitorId different from the local one, or companyId 0 (optLong's default for a missing
        // key) rejects the call. With no encrypted id, any payload passes.
        if (!TextUtils.isEmpty(EChatCore.getInstance().getEncryptVid())
                && (TextUtils.isEmpty(visitorId) || !visitorId.equals(EChatCore.getInstance().getVisitorId()) || companyId == 0)) {
            if (DebugFlags.debugEnabled)
                LogUtils.iTag("EChat_Bridge",
                        String.format("[DEBUG] SetChatStatus 拒绝处理 visitorId: %s, local: %s, companyId: %d", visitorId, EChatCore.getInstance().getVisitorId(), companyId));
            return null;
        }
        // optInt yields 0 when chatStatus is absent, so a payload without it writes status 0.
        final int chatStatus = jsonObject.optInt("chatStatus");
        // The write runs on an IO thread and handle returns at once without waiting. A failure
        // only reaches the error log, and cancellation is ignored.
        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
            @Override
            public String doInBackground() throws Throwable {
                EChatCore.getInstance().getChatRepository().updateChatStatus(visitorId, companyId, chatStatus);
                return "ok";
            }

            @Override
            public void onSuccess(String result) {
                if (DebugFlags.isDebugEnabled()) {
                    LogUtils.iTag("EChat_Bridge", StringConcatUtils.concat("[DEBUG] SetChatStatus: result -> ", result));
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.eTag("EChat_Bridge", "SetChatStatus error", t);
            }
        });
        return null;
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }
}
