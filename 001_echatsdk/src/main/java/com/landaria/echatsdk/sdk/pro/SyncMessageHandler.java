/*
 * Handles the page's syncMessage call. Only the action retrySync is accepted: it asks
 * ChatRoamManager for a sync and, when that call returns false, tells the page to show a loading
 * state. Empty data, or any other action, sends an error callback with code 0. Replies reach the
 * page through the JS function callEchatJsConnect.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.text.TextUtils;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步聊天记录
 */

public class SyncMessageHandler extends AbstractChatBridge {
    public SyncMessageHandler(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    public static final String FUNCTION_NAME = "syncMessage";

    @Override
    public String getErrorFunctionName() {
        return FUNCTION_NAME;
    }

    @Override
    public String handle(String data) {
        if (TextUtils.isEmpty(data)) {
            sendErrorCallback(0, "参数错误");
            return null;
        }
        JSONObject json = JsonUtils.fromJson(data);
        // A missing action gives an empty string, which falls to the error branch.
        String action = json.optString("action");
        if ("retrySync".equals(action)) {
            boolean isSyncing = ChatRoamManager.getInstance().requestTouchSync();
            if (!isSyncing) {
                sendLoadingState();
            }
        } else {
            sendErrorCallback(0, "参数错误");
        }
        return null;
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }

    /**
     * Builds {"functionName":"syncMessage","value":{"action":"loading"}} and posts it to the UI
     * thread, where the WebView JavaScript call is made.
     */
    public final void sendLoadingState() {
        try {
            JSONObject callback = new JSONObject();
            JSONObject value = new JSONObject();
            value.putOpt("action", "loading");
            callback.putOpt("functionName", FUNCTION_NAME);
            callback.putOpt("value", value);

            final JSONObject messageCopy = callback;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    agentWeb.getJsAccessEntrace().quickCallJs("callEchatJsConnect", messageCopy.toString());
                }
            });
        } catch (JSONException e) {
            LogUtils.eTag("EChat_Bridge", e);
        }
    }
}
