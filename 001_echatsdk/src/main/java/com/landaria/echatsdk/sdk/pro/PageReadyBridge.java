/*
 * JS bridge for the H5 chat page's "pageReady" call. It sends "nativeReady" to the page once both
 * sides are ready, whichever side is ready first. The page's call sets h5Ready. The connector's
 * NORMAL_NATIVE_READY status marks the backend side. nativeReadySent and chatStatusForwarded stop
 * repeat sends within one page cycle. A HANDLE_RESET_PAGE UI message clears all three flags.
 * Callbacks registered in the constructor are removed in onDestroy.
 */
package com.landaria.echatsdk.sdk.pro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.connect.ConnectManager.WebsocketStatus;
import com.landaria.echatsdk.connect.IConnectManager;
import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.ui.chat.ChatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面是否准备好
 */
public class PageReadyBridge extends BaseBridge implements IConnectManager.WebsocketStatusCallback, UiMessageUtils.UiMessageCallback {

    public static final String PAGE_READY = "pageReady";

    /**
     * Set when the page calls pageReady, and cleared only by a page reset.
     */
    public boolean h5Ready = false;
    public boolean nativeReadySent = false;
    public boolean chatStatusForwarded = false;

    @Override
    public int getSupportedModes() {
        return 16;
    }

    /**
     * Queries the chat status. forwardChatStatus passes its result string to the page as a JS
     * call.
     */
    public final ForwardChatStatusUseCase chatStatusSender;

    public PageReadyBridge(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
        // These registrations must be paired with the removals in onDestroy, or the connector and
        // UI message bus keep a reference to this bridge.
        ChatConnector.getInstance().addStatusCallback(this);
        UiMessageUtils.getInstance().addListener(EChatConstants.HANDLE_RESET_PAGE, this);
        chatStatusSender = new ForwardChatStatusUseCase();
    }

    @Override
    public void onDestroy() {
        EChatCore.getInstance().setJSConnected(false);
        ChatConnector.InstanceHolder.getInstance().removeStatusCallback(this);

        UiMessageUtils.getInstance().removeListener(EChatConstants.HANDLE_RESET_PAGE, this);
        if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag("EChat_Bridge", "[DEBUG] pageReady remove Websocket status listener");
        }
    }


    @SuppressLint("MissingPermission")
    @Override
    public String handle(final String params) {
        // An absent interfaceVersion is stored as 0, and empty params leave the stored version as
        // it was.
        if (!TextUtils.isEmpty(params)) {
            JSONObject jsonObject = JsonUtils.fromJson(params);
            int version = jsonObject.optInt("interfaceVersion", 0);
            ChatRoamManager.getInstance().setH5InterfaceVersion(version);
        }

        h5Ready = true;
        EChatCore.getInstance().setJSConnected(true);
        // When offline at ready time, the page is told networkType 0 straight away.
        if (!NetworkUtils.isConnected()) {
            JSONObject data = new JSONObject();
            try {
                data.putOpt("networkType", 0);
            } catch (JSONException e) {
            }
            callEChatJs("networkChangeStatus", data);
        }

        // If the backend is already ready, the handshake finishes here. Otherwise status()
        // finishes it when NORMAL_NATIVE_READY arrives.
        if (ChatConnector.InstanceHolder.getInstance().isBackEndReady()) {
            Log.i("EChat_Bridge", "[PageReady] handle send native ready");
            sendNativeReady();
            if (!chatStatusForwarded) {
                Log.i("EChat_Bridge", "[PageReady] handle send forwardChatStatus");
                forwardChatStatus();
            } else {
                Log.i("EChat_Bridge", "[PageReady] handle not to send forwardChatStatus");
            }
            nativeReadySent = true;
        }

        return null;
    }

    @Override
    public void status(int status) {
        // nativeReady goes out at most once per page cycle. The chat status, however, is forwarded
        // on every NORMAL_NATIVE_READY while the page is ready, for example after a reconnect.
        if (status == WebsocketStatus.NORMAL_NATIVE_READY) {
            Log.i("EChat_Bridge", String.format("[PageReady] h5 %b, native %b", h5Ready, nativeReadySent));

            if (h5Ready && !nativeReadySent) {
                Log.i("EChat_Bridge", "[PageReady] websocket status == 2 ,send native ready");
                sendNativeReady();
                nativeReadySent = true;
            }

            if (h5Ready) {
                Log.i("EChat_Bridge", "[PageReady] websocket status == 2 forwardChatStatus");
                forwardChatStatus();
            }
        }
    }

    @Override
    public void handleMessage(@NonNull UiMessageUtils.UiMessage message) {
        Log.i("EChat_Bridge", "UI Message -> id: " + message.getId());
        // Clearing all three flags makes the next pageReady call run the full handshake again.
        if (message.getId() == EChatConstants.HANDLE_RESET_PAGE) {
            h5Ready = false;
            nativeReadySent = false;
            chatStatusForwarded = false;
        }
    }

    /**
     * If a JSONException is thrown, the fields after the failing put are skipped, but the partly
     * filled object is still sent. A malformed fm string is ignored and only drops that field.
     */
    public final void sendNativeReady() {
        final JSONObject data = new JSONObject();
        try {
            data.putOpt("visitorId", EChatCore.getInstance().getVisitorId());
            data.putOpt("echatTag", EChatCore.getInstance().getChatParams().getEchatTag());
            data.putOpt("metaData", EChatCore.getInstance().getMetaData());
            data.putOpt("myData", EChatCore.getInstance().getMyData());
            if (EChatCore.getInstance().getExtraParams() != null) {
                if (EChatCore.getInstance().getExtraParams().getFm() != null) {
                    try {
                        data.put("fm", new JSONObject(EChatCore.getInstance().getExtraParams().getFm()));
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            }
            if (EChatCore.getInstance().getChatParams().getVisEvt() != null) {
                data.putOpt("visEvt", JsonUtils.fromJson(GsonUtils.toJson(EChatCore.getInstance().getChatParams().getVisEvt())));
            }

            if (EChatCore.getInstance().getVisEvt() != null) {
                data.putOpt("persistVisEvt", JsonUtils.fromJson(GsonUtils.toJson(EChatCore.getInstance().getVisEvt())));
            }
            // Runs after both visEvt values are read, so the payload carries them as they stood
            // before this call.
            EChatCore.getInstance().transferVisEvt();
            data.putOpt("sdkVersion", "1.3.4.0");
            data.putOpt("interfaceVersion", 5);
            // needSync is 1 only when consumeCompanyRoamFlag returns true for this chat's company
            // id.
            data.putOpt("needSync", ChatRoamManager.getInstance().consumeCompanyRoamFlag(getChatId()) ? 1 : 0);

        } catch (JSONException e) {
            if (DebugFlags.isDebugEnabled()) {
                LogUtils.eTag("EChat_Bridge", e);
            }
        }


        // Posted to the UI thread, so the WebView call happens on the main thread whatever thread
        // called sendNativeReady.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callJSFunction("nativeReady", data);
            }
        });

    }

    /**
     * Requires the bridge's activity to be a ChatActivity, or the cast throws.
     */
    public final ChatActivity getChatActivity() {
        return (ChatActivity) getActivity();
    }

    public final long getChatId() {
        return getChatActivity().getCompanyId();
    }

    /**
     * The last argument is true only on the first forward of a page cycle. The flag is set as soon
     * as the query is started, not when its callback runs.
     */
    public final void forwardChatStatus() {
        chatStatusSender.queryForwardStatusWithCount(
            EChatCore.getInstance().getVisitorId(),
            getChatId(),
            new Utils.Consumer<String>() {
                @Override
                public void accept(String o) {
                    // After the page receives the status, a HANDLE_PAGEREADY_OVER UI message tells
                    // listeners the ready sequence is done.
                    callJSFunction(o);
                    sendPageReadyOver();
                }
            },
            !chatStatusForwarded
        );
        chatStatusForwarded = true;
    }

    public final void sendPageReadyOver() {
        UiMessageUtils.getInstance().send(EChatConstants.HANDLE_PAGEREADY_OVER);
    }


}
