/*
 * Wraps the shared ConnectManager so SDK code can build the handshake from current EChatCore
 * state, open, keep, restore, abort or tear down the websocket, and send models or maps over it.
 * The chaining methods return this after handing one step to the manager, and the status queries
 * read the manager's integer status. Building a ChatConnector registers two listeners: one turns
 * websocket status codes into LogManager entries, the other does the same for network probe
 * results. isInitialized reports whether the manager's client exists, which initConnection builds.
 */
package com.landaria.echatsdk.sdk.pro;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.landaria.echatsdk.connect.ConnectManager;
import com.landaria.echatsdk.connect.ConnectManager.WebsocketStatus;
import com.landaria.echatsdk.connect.IConnectManager;
import com.landaria.echatsdk.connect.model.Model;
import com.landaria.echatsdk.connect.model.send.ET105ByTestMessage;
import com.landaria.echatsdk.connect.model.send.ET107ByTestMessage;
import com.landaria.echatsdk.connect.model.send.ET109Message;
import com.landaria.echatsdk.connect.model.send.HandshakeMessage;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.model.ChatParamConfig;
import com.landaria.echatsdk.core.utils.DeviceInfoManager;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.landaria.echatsdk.core.utils.Network204CheckUtils;
import com.landaria.echatsdk.core.utils.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.logs.LogManager;
import com.landaria.echatsdk.logs.db.LogAction;
import com.landaria.echatsdk.logs.pub.LogContent;
import com.landaria.echatsdk.utils.privacy.I18nRulesUtils;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * Connection layer: handshake message assembly, long-connection establishment/disconnection,
 * message sending (String/Object map) and test messages.
 */
public class ChatConnector {
    /**
     * Log tag also used by SendResultCallback for its connect debug output.
     */
    public static final String TAG = "EChat_CM";

    /**
     * The instance is created when InstanceHolder is first used, so the callback registrations in
     * the constructor run once for the shared connector.
     */
    public static class InstanceHolder {
        public static final ChatConnector instance = new ChatConnector();

        public static ChatConnector getInstance() {
            return instance;
        }
    }

    /**
     * The constructor is public, and each new ChatConnector adds another pair of loggers to the
     * shared manager and network checker, so every extra instance logs each status change once
     * more.
     */
    public ChatConnector() {
        getConnectManager().addWebsocketStatusCallback(new WebsocketStatusLogger());
        Network204CheckUtils.getInstance().registerCallback(new NetworkStatusLogger());
    }

    public static ChatConnector getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The singleton is looked up on every call rather than cached, so all methods here act on the
     * same ConnectManager.
     */
    public final ConnectManager getConnectManager() {
        return ConnectManager.getInstance();
    }

    /**
     * Assemble the handshake message, including push info, route entrance and local push rule version.
     */
    public final HandshakeMessage buildHandshakeMessage(boolean isUpdate) {
        // A new message is built on each call, so it carries the EChatCore values current at
        // connect time.
        HandshakeMessage handshakeMessage = new HandshakeMessage();
        handshakeMessage.appId = EChatCore.getInstance().getCompanyKey();
        handshakeMessage.appSecret = EChatCore.getInstance().getAppKey();
        handshakeMessage.sdkVersion = "1.3.4.0";
        handshakeMessage.encryptVId = EChatCore.getInstance().getEncryptVid();
        handshakeMessage.screenResolution = ScreenUtils.getScreenResolution();
        handshakeMessage.platformSign = EChatCore.getInstance().getVisitorKey();
        handshakeMessage.lan = EChatCore.getInstance().getTalkId();
        // isUpdate is used only here and only selects which metadata getMetaDataInternal returns.
        handshakeMessage.metaData = EChatCore.getInstance().getMetaDataInternal(isUpdate);
        // An empty push info leaves the field at its default instead of sending an empty value.
        if (!TextUtils.isEmpty(EChatCore.getInstance().getPushInfo())) {
            handshakeMessage.pushInfo = EChatCore.getInstance().getPushInfo();
        }
        if (EChatCore.getInstance().getChatParams() != null) {
            ChatParamConfig chatParamConfig = EChatCore.getInstance().getChatParams();
            // A route entrance id of 0 counts as unset, and the field is left at its default.
            if (chatParamConfig.getRouteEntranceId() != 0) {
                handshakeMessage.routeEntranceId = chatParamConfig.getRouteEntranceId();
            }
        }
        // The application object is cast to Context, and the rule version is read through its
        // application context.
        Context context = (Context)EChatCore.getInstance().getApplication();
        handshakeMessage.localPushRuleVersion = I18nRulesUtils.getInstance(context.getApplicationContext()).getLocalRuleVersion();
        handshakeMessage.deviceId = DeviceInfoManager.getInstance().getEchatDeviceId();
        return handshakeMessage;
    }

    /**
     * Initializing connection parameters (including the switch for illegal Websocket logs in debugging mode)
     */
    public ChatConnector initConnection() {
        // The debug flag is set before init, so init already runs with it.
        getConnectManager().setDebugIllegal(DebugFlags.isWebsocketDebug()).init();
        return this;
    }

    /**
     * True once initConnection has built the client; destroyConnection clears it again.
     */
    public boolean isInitialized() {
        return getConnectManager().client != null;
    }

    /**
     * Reconnects an initialized connection that is neither handshaking nor handshaken.
     */
    @WorkerThread
    public ChatConnector checkConnection() {
        // Any status other than handshaking, handshaken or back-end ready starts a new connect,
        // which also logs ACTIVE_CONNECT.
        if (!isConnecting()) {
            connect();
        }
        return this;
    }

    /**
     * Connect without updating the user info in the handshake message.
     */
    @WorkerThread
    public ChatConnector connect() {
        // Passing false means getMetaDataInternal is called without the update flag when the
        // handshake is built.
        connectWithHandshake(false);
        return this;
    }

    /**
     * Log the active connect and hand the handshake message builder to the connect manager.
     */
    @WorkerThread
    public ChatConnector connectWithHandshake(boolean isUpdate) {
        // Logged on every call, before the manager is given the handshake.
        LogManager.getInstance().collectLog(LogAction.ACTIVE_CONNECT, new LogContent("ACTIVE_CONNECT"));
        // The message is passed as a Supplier, so it is built when the manager calls get(), not at
        // this point; isUpdate is captured for that later call.
        getConnectManager().handShake(new Utils.Supplier<HandshakeMessage>() {
            @Override
            @NonNull
            public HandshakeMessage get() {
                return buildHandshakeMessage(isUpdate);
            }
        });
        return this;
    }

    @WorkerThread
    public ChatConnector sendMessage(Model mesage, IConnectManager.SendCallback sendCallback) {
        // The model and its callback go straight to the manager; this class does not look at the
        // result.
        getConnectManager().sendMessage(mesage, sendCallback);
        return this;
    }

    @WorkerThread
    public ChatConnector sendStringMap(Map<String, String> message) {
        // Both map overloads use the manager's map sendMessage, which takes no callback.
        getConnectManager().sendMessage(message);
        return this;
    }

    @WorkerThread
    public ChatConnector sendObjectMap(Map<String, Object> message) {
        getConnectManager().sendMessage(message);
        return this;
    }

    /**
     * Enable keeplong connection
     */
    @WorkerThread
    public ChatConnector enableKeepConnection() {
        getConnectManager().keepConnection();
        return this;
    }

    /**
     * Disable keeplong connection
     */
    @WorkerThread
    public ChatConnector disableKeepConnection() {
        getConnectManager().unKeepConnection();
        return this;
    }

    /**
     * Update the handshake message and wait to connect.
     */
    public ChatConnector updateHandshakeAndConnect(boolean isUpdate) {
        // Unlike connectWithHandshake, this builds the message right away, stores it with
        // updateHandshakeMsg, then calls waitToConnect, and logs no ACTIVE_CONNECT entry.
        getConnectManager().updateHandshakeMsg(buildHandshakeMessage(isUpdate)).waitToConnect();
        return this;
    }

    @WorkerThread
    public ChatConnector disconnect() {
        getConnectManager().disconnect();
        return this;
    }

    @WorkerThread
    public ChatConnector abortConnect() {
        getConnectManager().abort();
        return this;
    }

    @WorkerThread
    public ChatConnector destroyConnection() {
        getConnectManager().destroy();
        return this;
    }

    public ChatConnector addStatusCallback(IConnectManager.WebsocketStatusCallback callback) {
        getConnectManager().addWebsocketStatusCallback(callback);
        return this;
    }

    public ChatConnector removeStatusCallback(IConnectManager.WebsocketStatusCallback callback) {
        getConnectManager().removeWebsocketStatusCallback(callback);
        return this;
    }

    public ChatConnector setAckCallback(IConnectManager.AckCallback callback) {
        getConnectManager().setAckCallback(callback);
        return this;
    }

    /**
     * Re-subscribe the channel with the new visitorId after an anonymous visitor becomes a VIP.
     */
    public ChatConnector resubscribeChannelForVisitor(@NonNull String visitorId) {
        // The visitorId is passed through unchanged to the manager's re-subscribe call.
        getConnectManager().anonymous2VipReSubscribeChannel(visitorId);
        return this;
    }

    public ChatConnector restoreConnectionOnNetwork() {
        // The network is marked as on first, and the chained restoreKeepConnection runs after it
        // on the same manager.
        getConnectManager().networkHardwareOn().restoreKeepConnection();
        return this;
    }

    public int getStatus() {
        return getConnectManager().getStatus();
    }

    /**
     * True while handshaking, after the handshake or when the back end is ready.
     */
    public boolean isConnecting() {
        int status = getConnectManager().getStatus();
        // Exactly these three statuses count as connecting, so checkConnection starts no new
        // connect while any of them holds.
        return status == WebsocketStatus.HANDSHAKING
                || status == WebsocketStatus.NORMAL
                || status == WebsocketStatus.NORMAL_NATIVE_READY;
    }

    public boolean isBackEndReady() {
        return getConnectManager().getStatus() == WebsocketStatus.NORMAL_NATIVE_READY;
    }

    public boolean isMustOpen() {
        return getConnectManager().isMustOpenConnection();
    }

    /**
     * Send device information
     */
    @WorkerThread
    public void sendDeviceInfo(long companyId) {
        // isSave 0 means SendResultCallback.sendFailed returns before storing this payload if the
        // send fails.
        ET109Message cometMessage = new ET109Message();
        cometMessage.setCompanyId(companyId);
        cometMessage.setIsSave(0);
        cometMessage.setIsResend(0);

        // The model is turned into JSON and then into a map so fields the model lacks can be added
        // before sending.
        JSONObject jsonObject = JsonUtils.fromJson(cometMessage.toJSONString());
        Map<String, Object> map = JsonUtils.toMap(jsonObject);

        // osVersion is the API level as a string; for example SDK_INT 33 is sent as "33".
        // browserVersion is always "1".
        map.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        map.put("browserVersion", "1");

        map.put("screenResolution", ScreenUtils.getScreenResolution());
        map.put("visitorId", EChatCore.getInstance().getVisitorId());

        getConnectManager().sendMessage(map);
    }

    /**
     * Send raw test message
     */
    @WorkerThread
    public void sendTextTestMessage(long companyId, String content) {
        // A new random bridgeMsgId plus isSave 1 and isResend 0 means a failed send is stored as a
        // new row, and a send result can be matched to that row by bridge id.
        ET105ByTestMessage testMessage = new ET105ByTestMessage();
        testMessage.setCompanyId(companyId);
        testMessage.setContent(content);
        testMessage.setBridgeMsgId(UUID.randomUUID().toString());
        testMessage.setIsResend(0);
        testMessage.setIsSave(1);
        getConnectManager().sendMessage(testMessage);
    }

    /**
     * Send empty testing message
     */
    @WorkerThread
    public void sendBareTestMessage(long companyId) {
        // This message has no bridgeMsgId and isSave is 0, so sendFailed drops it without storing
        // anything.
        ET107ByTestMessage bareMessage = new ET107ByTestMessage();
        bareMessage.setCompanyId(companyId);
        bareMessage.setIsSave(0);
        bareMessage.setIsResend(0);
        getConnectManager().sendMessage(bareMessage);
    }

    /**
     * Codes 0 to 4 each log the LogAction of the same name; any other code leaves action null, and
     * nothing is logged.
     */
    public static class WebsocketStatusLogger implements IConnectManager.WebsocketStatusCallback {
        @Override
        public void status(int status) {
            LogAction action = null;
            String msg = "";
            switch (status) {
                case 0:
                    action = LogAction.NO_OR_END;
                    msg = "NO_OR_END";
                    break;
                case 1:
                    action = LogAction.HANDSHAKING;
                    msg = "HANDSHAKING";
                    break;
                case 2:
                    action = LogAction.HANDSHAKEND;
                    msg = "HANDSHAKEND";
                    break;
                case 3:
                    action = LogAction.TRY_TO_LIMIT;
                    msg = "TRY_TO_LIMIT";
                    break;
                case 4:
                    action = LogAction.BACK_END_READY;
                    msg = "BACK_END_READY";
                    break;
            }
            if (action != null) {
                LogManager.getInstance().collectLog(action, new LogContent(msg));
            }
        }
    }

    /**
     * Each case is a single code: 1, 2, 4, 8 or 16. All are logged under NETWORK_204_RESULT. Any
     * other value, such as 12, leaves netStatus null, and nothing is logged.
     */
    public static class NetworkStatusLogger implements Network204CheckUtils.OnNetworkCallback {
        @Override
        public void status(int status) {
            LogAction action = LogAction.NETWORK_204_RESULT;
            String netStatus = null;
            switch (status) {
                case 1:
                    netStatus = "NO_NETWORK";
                    break;
                case 4:
                    netStatus = "NETWORK_ONLINE";
                    break;
                case 2:
                    netStatus = "NETWORK_CONNECT_NO_ONLINE";
                    break;
                case 8:
                    netStatus = "ECHAT_SERVICE_ONLINE";
                    break;
                case 16:
                    netStatus = "ECHAT_SERVICE_OFFLINE";
                    break;
            }
            if (!TextUtils.isEmpty(netStatus)) {
                LogManager.getInstance().collectLog(action, new LogContent(netStatus));
            }
        }
    }

}
