/*
 * JS bridge for openWebsocket that returns at once and does its work on an IO thread at priority
 * 10. When the device is online it starts the shared ChatConnector. When offline it instead
 * reports the connector's current status as websocketStatus and isConnected 0 as networkStatus,
 * posting each call to the UI thread.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;

import org.json.JSONObject;

/**
 * 打开Websocket JSBridge
 */
public class OpenWebsocketBridge extends BaseBridge {

    /**
     * 函数名称
     */
    public static final String FUNCTION_OPEN_WEBSOCKET = "openWebsocket";

    public OpenWebsocketBridge(Activity activity, AgentWeb agent) {
        super(activity, agent);
    }

    @Override
    public String handle(String json) {
        if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag("EChat_Bridge", "[DEBUG] OpenWebsocket: " + json);
        }
        // region webSocket 请求在异步线程执行，立即返回
        executeOnIo(new ThreadUtils.Task<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                if (NetworkUtils.isConnected()) {
                    // Skips a second connect while one is already in progress; otherwise
                    // initConnection, connect and enableKeepConnection run in that order on the
                    // same connector.
                    if (!ChatConnector.InstanceHolder.getInstance().isConnecting()) {
                        ChatConnector.InstanceHolder.getInstance().initConnection().connect().enableKeepConnection();
                    }
                } else {
                    int status = ChatConnector.InstanceHolder.getInstance().getStatus();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("type", status);
                    // WebView script calls must be made from the UI thread, so both notices are
                    // posted there rather than sent from this IO thread.
                    callJsOnUiThread("websocketStatus", jsonObject);

                    // 网络变化
                    jsonObject = new JSONObject();
                    jsonObject.putOpt("isConnected", 0);
                    callJsOnUiThread("networkStatus", jsonObject);
                }

                return null;
            }

            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onCancel() {
            }

            // Errors from the connector or from building the JSON end up only in the log; the page
            // gets no reply.
            @Override
            public void onFail(Throwable throwable) {
                LogUtils.eTag("EChat_Bridge", throwable);
            }
        });
        // endregion webSocket 请求在异步线程执行

        return null;
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }

    public final void callJsOnUiThread(final String functionName, final JSONObject params) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callEChatJs(functionName, params);
            }
        });
    }

    public final <TH extends ThreadUtils.Task> void executeOnIo(TH task) {
        // Priority 10 matches the one SyncMessageBridge uses for its task.
        ThreadUtils.executeByIo(task, 10);
    }
}
