/*
 * Answers a JavaScript request by reading the ChatConnector status and passing it as the int type
 * field of the object sent to websocketStatus.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;

import com.landaria.echatsdk.agentweb.AgentWeb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将 SDK 当前 Websocket 状态通过 websocketStatus 回传给 Js
 */
public class WebsocketStatusHandler extends BaseBridge {

    public final static String CHECK_STATUS_NAME = "checkWebsocketStatus";

    public WebsocketStatusHandler(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    /**
     * The data argument is not read. Each call reports the status at that moment and returns null,
     * so the status reaches JavaScript only through callEChatJs.
     */
    @Override
    public String handle(String data) {
        int status = ChatConnector.InstanceHolder.getInstance().getStatus();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("type", status);
        } catch (JSONException e) {
            // ignored
        }
        callEChatJs("websocketStatus", jsonObject);
        return null;
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }
}
