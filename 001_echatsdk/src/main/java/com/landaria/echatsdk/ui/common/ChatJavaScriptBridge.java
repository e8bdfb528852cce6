/*
 * Builds the bridge for the chat page by adding chat-specific handlers, such as messaging, media
 * upload, websocket state, page data and map, to the shared ones. The parent constructor creates
 * the map and registers the base entries. This constructor then adds its own, so a shared key
 * reused here would be replaced. Each key must match, character for character, the functionName
 * the page sends; renaming one silently makes that call return null.
 */
package com.landaria.echatsdk.ui.common;

import android.app.Activity;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.sdk.pro.DestroyViewBridge;
import com.landaria.echatsdk.sdk.pro.DownloadFileBridgeHandler;
import com.landaria.echatsdk.sdk.pro.GetChatMessageBridge;
import com.landaria.echatsdk.sdk.pro.GetConfigMessageHandler;
import com.landaria.echatsdk.sdk.pro.GetH5DataHandler;
import com.landaria.echatsdk.sdk.pro.GetInterfaceVersionHandler;
import com.landaria.echatsdk.sdk.pro.GetStaffInfoHandler;
import com.landaria.echatsdk.sdk.pro.LocalMediaBridge;
import com.landaria.echatsdk.sdk.pro.MapLocationHandler;
import com.landaria.echatsdk.sdk.pro.NetworkStatusHandler;
import com.landaria.echatsdk.sdk.pro.OpenUrlBridge;
import com.landaria.echatsdk.sdk.pro.OpenWebsocketBridge;
import com.landaria.echatsdk.sdk.pro.PageReadyBridge;
import com.landaria.echatsdk.sdk.pro.SendMessageHandler;
import com.landaria.echatsdk.sdk.pro.SetChatStatusBridge;
import com.landaria.echatsdk.sdk.pro.SetExtraMessageBridge;
import com.landaria.echatsdk.sdk.pro.SetH5DataHandler;
import com.landaria.echatsdk.sdk.pro.SetLogoHandler;
import com.landaria.echatsdk.sdk.pro.SetShopEnterHandler;
import com.landaria.echatsdk.sdk.pro.SetTitleHandler;
import com.landaria.echatsdk.sdk.pro.SyncMessageBridge;
import com.landaria.echatsdk.sdk.pro.SyncMessageHandler;
import com.landaria.echatsdk.sdk.pro.UploadMediaHandler;
import com.landaria.echatsdk.sdk.pro.WebsocketStatusHandler;

/**
 * js接口
 */
public class ChatJavaScriptBridge extends AbstractJavaScriptBridge {
    /**
     * Tag for the dispatch log lines written by the parent's entry points.
     */
    @Override
    public String getLogTag() {
        return "EChat_JS";
    }

    public ChatJavaScriptBridge(Activity activity, AgentWeb agentWeb) {
        // Must run first: it creates the handlers map and throws if the activity is not a
        // ConversationInfo.
        super(activity, agentWeb);

        /// /////////////////////////////////////////SDK方法//////////////////////////////////////////

        handlers.put("openUrl", new OpenUrlBridge(activity, agentWeb));
        // The key is matched literally against the page's functionName, so its spelling must stay
        // as the page sends it.
        handlers.put("destoryView", new DestroyViewBridge(activity, agentWeb));
        handlers.put("setTitle", new SetTitleHandler(activity, agentWeb));
        handlers.put("setLogo", new SetLogoHandler(activity, agentWeb));
        handlers.put("setShopEnter", new SetShopEnterHandler(activity, agentWeb));
        // Registered with 1, while the non-chat bridge registers the same key with 2.
        handlers.put("uploadMedia", new UploadMediaHandler(activity, agentWeb, 1));
        handlers.put("resendFile", new LocalMediaBridge(activity, agentWeb, 1));
        handlers.put("downloadFile", new DownloadFileBridgeHandler(activity, agentWeb));
        handlers.put("getInterfaceVersion", new GetInterfaceVersionHandler(activity, agentWeb));
        handlers.put("checkNetworkStatus", new NetworkStatusHandler(activity, agentWeb));
        handlers.put("checkWebsocketStatus", new WebsocketStatusHandler(activity, agentWeb));
        handlers.put("getH5Data", new GetH5DataHandler(activity, agentWeb));
        handlers.put("setH5Data", new SetH5DataHandler(activity, agentWeb));
        handlers.put("pageReady", new PageReadyBridge(activity, agentWeb));
        handlers.put("sendMessage", new SendMessageHandler(activity, agentWeb));
        handlers.put("setExtraMessage", new SetExtraMessageBridge(activity, agentWeb));
        handlers.put("setChatStatus", new SetChatStatusBridge(activity, agentWeb));
        handlers.put("getConfigMessage", new GetConfigMessageHandler(activity, agentWeb));
        handlers.put("getChatMessage", new GetChatMessageBridge(activity, agentWeb));
        // "getSyncMessage" and "syncMessage" are separate keys bound to different handler classes.
        handlers.put("getSyncMessage", new SyncMessageBridge(activity, agentWeb));
        handlers.put("getStaffInfo", new GetStaffInfoHandler(activity, agentWeb));
        handlers.put("openWebsocket", new OpenWebsocketBridge(activity, agentWeb));
        handlers.put("map", new MapLocationHandler(activity, agentWeb));
        handlers.put("syncMessage", new SyncMessageHandler(activity, agentWeb));

    }
}
