/*
 * Lets the web page attach h5Extra data to a stored chat message. handle parses the JSON
 * parameters and may reject them on a visitor or company mismatch. It then looks the message up on
 * an IO thread by rowId or bridgeMsgId, stores the parsed extra map and updates the row. Failures
 * reach the page only through sendErrorCallback.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.text.TextUtils;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.logs.LogManager;
import com.landaria.echatsdk.logs.db.LogAction;
import com.landaria.echatsdk.logs.pub.LogContent;

import org.json.JSONObject;

/**
 * 用于设置聊天记录对应的 extra 数据
 */
public class SetExtraMessageBridge extends BaseBridge {

    public static final String FUNCTION_NAME = "setExtraMessage";


    public SetExtraMessageBridge(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public int getSupportedModes() {
        return 256;
    }



    @Override
    public String handle(String params) {
        if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag("EChat_Bridge", TextFormatter.concat("[DEBUG] SetExtraMessage: ", params));
        }
        // Empty or null params are ignored without any callback.
        if (TextUtils.isEmpty(params)) {
            return null;
        }

        JSONObject json = JsonUtils.fromJson(params);
        String visitorId = json.optString("visitorId");
        long companyId = json.optLong("companyId");
        // Checked only when an encrypted visitor id exists: then a payload visitorId that is empty
        // or differs from the local one, or a missing companyId (optLong gives 0), is refused.
        if (!TextUtils.isEmpty(EChatCore.getInstance().getEncryptVid())
                && (TextUtils.isEmpty(visitorId) || !visitorId.equals(EChatCore.getInstance().getVisitorId()) || companyId == 0)) {
            if (DebugFlags.debugEnabled) {
                LogUtils.iTag("EChat_Bridge", String.format("[DEBUG] SetExtraMessage 拒绝处理 visitorId: %s, local: %s, companyId: %d", visitorId, EChatCore.getInstance().getVisitorId(), companyId));
            }
            return null;
        }
        int rowId = json.optInt("rowId");
        String bridgeMsgId = json.optString("bridgeMsgId");
        String h5Extra = json.optString("h5Extra");

        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
            @Override
            public String doInBackground() throws Throwable {
                ChatMessage message;
                // rowId takes precedence; bridgeMsgId is used only when rowId is 0 or absent, and
                // with neither the task ends with a null result.
                if (rowId != 0) {
                    message = EChatCore.getInstance().getMessageRepository().getMessageByRowIdForVisitor(visitorId, Long.valueOf(companyId), Integer.valueOf(rowId));
                } else if (!TextUtils.isEmpty(bridgeMsgId)) {
                    message = EChatCore.getInstance().getMessageRepository().getMessageByBridgeId(visitorId, Long.valueOf(companyId), bridgeMsgId);
                } else {
                    return null;
                }
                // An unknown message ends quietly: onSuccess gets null and no error is sent to the
                // page.
                if (message == null) {
                    return null;
                }
                try {
                    // h5Extra replaces the message's extra map as a whole; a parse failure sends
                    // code 0 and leaves the row unchanged.
                    message.setH5Extra(GsonUtils.fromJson(h5Extra, GsonUtils.getMapType(String.class, Object.class)));
                } catch (Exception e) {
                    sendErrorCallback(0, "[SetExtraMessage] convert json to map error");
                    LogUtils.eTag("EChat_Bridge", "[SetExtraMessage] convert json to map error", e);
                    LogManager.getInstance().collectLog(LogAction.JS_ERROR, new LogContent("SetExtraMessage", "h5", "convert json to map error"));
                    return null;
                }
                EChatCore.getInstance().getMessageRepository().updateMessage(message);
                return "ok";
            }

            @Override
            public void onSuccess(String result) {
                if (DebugFlags.isDebugEnabled()) {
                    LogUtils.iTag("EChat_Bridge", TextFormatter.concat("[SetExtraMessage]: result -> ", result));
                }
            }

            @Override
            public void onCancel() {
                LogManager.getInstance().collectLog(LogAction.JS_ERROR, new LogContent("SetExtraMessage", "Native", "native cancel operate"));
                // Cancellation and unexpected exceptions both report code 1, unlike the code 0
                // parse error.
                sendErrorCallback(1, "[SetExtraMessage] native cancel operate");
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.eTag("EChat_Bridge", "[SetExtraMessage] error", t);
                LogManager.getInstance().collectLog(LogAction.JS_ERROR, new LogContent("SetExtraMessage", "Native", "native error: " + t.getLocalizedMessage()));
                sendErrorCallback(1, "[SetExtraMessage] native error: " + t.getLocalizedMessage());
            }
        }, 10);

        // Always null: the lookup and update finish later on the IO pool, after this return.
        return null;
    }


}
