/*
 * JS bridge for getSyncMessage. It turns off chat and config message forwarding, then runs a
 * SyncMessageTask on an IO thread. That task sends the stored messages to the page and turns
 * forwarding back on when it ends.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.text.TextUtils;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.UiMessageUtils;

import org.json.JSONObject;

/**
 * 同步消息 适用于配置消息和聊天消息
 */
public class SyncMessageBridge extends BaseBridge {

    /**
     * 函数名称
     */
    public static final String FUNCTION_GET_SYNC_MESSAGE = "getSyncMessage";

    public SyncMessageBridge(Activity activity, AgentWeb agent) {
        super(activity, agent);
    }

    @Override
    public String handle(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject jsonObject = JsonUtils.fromJson(json);
        String visitorId = jsonObject.optString("visitorId");
        // A missing companyId becomes 0 and a missing visitorId an empty string, and both are
        // passed to the task as they are.
        Long companyId = jsonObject.optLong("companyId");

        // 异步同步期间关闭转发，任务结束后恢复
        setForwardState(false);
        // 执行优先级为 10
        ThreadUtils.executeByIo(new SyncMessageTask(this, visitorId, companyId), 10);

        return null;
    }

    @Override
    public int getSupportedModes() {
        return 2048;
    }

    /**
     * Sends the same flag under both constants, so chat and config forwarding are always switched
     * together.
     */
    public final void setForwardState(boolean isForward) {
        UiMessageUtils.getInstance().send(EChatConstants.HANDLE_FORWARD_CHAT_MESSAGE, isForward);
        UiMessageUtils.getInstance().send(EChatConstants.HANDLE_FORWARD_CONFIG_MESSAGE, isForward);
    }
}
