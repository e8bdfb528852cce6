/*
 * Keeps one long-lived CometD (Bayeux) client connection for a chat visitor. It builds the client
 * against a chosen server URL, handshakes with a HandshakeMessage, subscribes to company, visitor
 * and session channels, and publishes outgoing events on /service/visitor/event. Timed work such
 * as handshake timeouts, retries, ack timeouts, keep-alive polling and server switching is queued
 * as numeric codes on one EventHandler thread, and postEvent skips a code that is already queued.
 * Failures go through a network probe callback and then either retry the handshake or step through
 * fallback servers read from a cached or downloaded JSON document. Message contents are routed
 * through a reflectively loaded IDataStreamFactory, and status changes reach registered callbacks
 * on the UI thread.
 */
package com.landaria.echatsdk.connect;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.collection.ArraySet;
import androidx.core.util.Pair;

import com.landaria.echatsdk.connect.model.Model;
import com.landaria.echatsdk.connect.model.send.ET152Message;
import com.landaria.echatsdk.connect.model.send.ET154Message;
import com.landaria.echatsdk.connect.model.send.HandshakeMessage;
import com.landaria.echatsdk.connect.model.send.SendMessage;
import com.landaria.echatsdk.connect.provider.ITransportProvider;
import com.landaria.echatsdk.connect.provider.TransportFactory;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.core.utils.Network204CheckUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ThrowableUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.logs.LogManager;
import com.landaria.echatsdk.logs.db.LogAction;
import com.landaria.echatsdk.logs.pub.LogContent;
import com.landaria.echatsdk.utils.ClientInformationInterceptor;
import com.landaria.echatsdk.utils.LimitDns;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSession;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.client.BayeuxClient;
import org.cometd.client.ext.AckExtension;
import org.cometd.client.transport.ClientTransport;
import org.cometd.common.HashMapMessage;
import org.json.JSONObject;

/**
 * Reached through getInstance. Callers set the URL callback and call init before handShake,
 * because handShake throws while client is null. subscribeChannel comes after a successful
 * handshake, since it builds channel names from companyId, visitorId and sessionId, which only the
 * handshake reply fills in.
 */
public class ConnectManager implements IConnectManager<Model> {
    public static final String LOG_TAG = "Vendor_CM";
    /**
     * The transport mode values are distinct powers of two (1, 2, 4, 8), so they can be combined
     * and tested as bit flags.
     */
    public static final int WEBSOCKET_MODE = 1;
    public static final int OKHTTP_WEBSOCKET_MODE = 2;
    public static final int JETTY_MODE = 4;
    public static final int OKHTTP_MODE = 8;
    public static final String VISITOR_PATH = "/mychat/visitor";
    /**
     * Every publish in this class goes to this channel, and SendStatusExtension tracks replies
     * only on this channel.
     */
    public static final String service_visitor_event = "/service/visitor/event";
    public static final String SELF_MSG_CHANNEL = "/visitor/selfmsg";
    /**
     * Prefixes for the per-company, per-visitor and per-session channel names produced by
     * buildChatPath, buildSessionPath and buildVisitorChatPath.
     */
    public static final String CHAT_CHANNEL = "/visitor/chat";
    public static final String SESSION_CHANNEL = "/visitor/session";
    public static final String DEP_TRACK_CHANNEL = "/visitor/dep/track";
    /**
     * When true, handShake throws if the client is neither handshook nor disconnected. When false,
     * it goes ahead with the handshake anyway.
     */
    public boolean debugIllegal = false;

    /**
     * resUrl gives the base for the server-list JSON download (see getCdnUrl), and mainUrl gives
     * the primary server base. An empty or null result makes the callers fall back to built-in
     * defaults.
     */
    public interface GetUrlCallback {
        String resUrl();

        String mainUrl();
    }

    /**
     * TRY_TO_LIMIT is set once handshake failures pass handshakeMaxCount. The handshake timeout
     * check treats NORMAL_NATIVE_READY the same as NORMAL.
     */
    public interface WebsocketStatus {
        int NO_OR_END = 0;
        int HANDSHAKING = 1;
        int NORMAL = 2;
        int NORMAL_NATIVE_READY = 4;
        int TRY_TO_LIMIT = 3;
    }

    /**
     * After more than this many consecutive failed handshake replies, the retry loop stops. Status
     * becomes TRY_TO_LIMIT, and mustOpenConnection and keepConnection are cleared.
     */
    public static final int handshakeMaxCount = 30;
    public GetUrlCallback urlCallback;
    /**
     * Reset to 0 on a successful handshake reply and when the limit is reached. A handshake call
     * that throws also increments it.
     */
    public int handshakeFailCount = 0;
    /**
     * Counts consecutive ack timeouts of /meta/connect. The first timeout re-arms the timer, and
     * the second forces a disconnect and rehandshake. AckMetaExtension resets it to 0 on any
     * successful /meta/connect reply.
     */
    public int ackCount = 0;
    public OkHttpClient httpClient;
    /**
     * Milliseconds after a handshake is sent before HANDSHAKE_TIMEOUT_WHAT runs the network probe,
     * if the status has not reached NORMAL by then.
     */
    public static final int HANDSHAKE_FIRST_WAIT_TIME = 3000;

    /**
     * Never reused across reconnects: reHandShake and resetAndHandshake close the old instance and
     * build a new one, so listeners added to the old client are lost.
     */
    public BayeuxClient client;
    /**
     * Filled by bindDataStreamFactory. If the reflective lookup fails it stays null, and the calls
     * through it then end in the surrounding catch blocks.
     */
    public IDataStreamFactory dataStreamFactory;
    /**
     * visitorId, sessionId and companyId are taken from the handshake reply by saveHandshakeInfo
     * and used to build channel names. companyId is unboxed to long there, so it must be non-null
     * before subscribing.
     */
    public String visitorId;
    public String sessionId;
    public Long companyId;
    /**
     * Sent in the ET152 message after all four subscriptions succeed. Once the server acknowledges
     * it, it is replaced by the current sessionId.
     */
    public String preClientId;

    /**
     * Kept so that reHandShake and resetAndHandshake can repeat the last handshake. Its tm field
     * is restamped on every attempt.
     */
    public HandshakeMessage handshakeMsg;

    /**
     * A one-shot flag. The next reHandShake call sees it, clears it and does nothing. disconnect,
     * abort and the no-network paths set it to stop a queued or in-flight retry.
     */
    public boolean cancelRehandshake;
    /**
     * Changed only through changeWebsocketStatus, which also notifies the registered callbacks.
     */
    public int websocketStatus;
    /**
     * Last value reported by the network probe. networkHardwareOn resets it to 0.
     */
    public int networkStatus;

    /**
     * True only while changeWebsocketStatus is looping over the callbacks. Add and remove calls
     * made during that loop are queued in the pending lists instead of changing the set.
     */
    public boolean statusNotifying;  // 当前是否正在回调状态

    public boolean transportReady;
    /**
     * Set by waitToConnect and handShake, and cleared by disconnect, abort, destroy and the retry
     * limit. The network on and off handlers return early while it is false.
     */
    public boolean mustOpenConnection;
    /**
     * While set, KEEP_CONNECTION_WHAT polls once a second until the client is connected, and then
     * sends ET154 with status 1.
     */
    public boolean keepConnection;
    /**
     * True from the moment networkHardwareOn is called until its runnable finishes. The keep-alive
     * poll does not send while it is true.
     */
    public boolean networkOn;
    /**
     * Passed as the client option "maxBackoff" only when a client is built, so a change takes
     * effect on the next reconnect.
     */
    public long maxBackOff = 20000;

    /**
     * Milliseconds allowed for a /meta/connect reply before one ack timeout is counted.
     */
    public static final int ACK_WAIT_TIME = 5000;

    /**
     * Static counter read only while the class initializes, giving each event code its own value
     * in declaration order. HANDSHAKE_TIMEOUT_WHAT is 100, REHANDSHAKE_WHAT 101,
     * HANDSHAKE_FAILED_WHAT 102, ACK_TIMEOUT_WHAT 103, GET_SERVER_CDN_AND_SWITCH 104,
     * ONLY_GET_SERVER_CDN 105, SERVICE_FAIL 106, SWITCH_TO_HANDSHAKE 107 and KEEP_CONNECTION_WHAT
     * 108. Reordering these lines changes the values.
     */
    public static int nextEventWhat = 100;
    public static final int HANDSHAKE_TIMEOUT_WHAT = nextEventWhat++;
    public static final int REHANDSHAKE_WHAT = nextEventWhat++;
    public static final int HANDSHAKE_FAILED_WHAT = nextEventWhat++;
    public static final int ACK_TIMEOUT_WHAT = nextEventWhat++;
    // 重新获取cdn json
    public static final int GET_SERVER_CDN_AND_SWITCH = nextEventWhat++;
    public static final int ONLY_GET_SERVER_CDN = nextEventWhat++;
    // websocket断开时执行event
    public static final int SERVICE_FAIL = nextEventWhat++;
    // 切换服务地址
    public static final int SWITCH_TO_HANDSHAKE = nextEventWhat++;
    public static final int KEEP_CONNECTION_WHAT = nextEventWhat++;

    /**
     * Holds HANDSHAKE_TIMEOUT_WHAT or HANDSHAKE_FAILED_WHAT while a network probe is pending,
     * which tells networkCallback which branch to take. It is set to 0 on handshake success and -1
     * after each probe result.
     */
    public int handshakeState;

    /**
     * All timed events run on this handler's single background thread, so they execute one at a
     * time in queue order.
     */
    public EventHandler handler;
    /**
     * Guards client replacement in reHandShake, resetAndHandshake and the network on and off
     * runnables. init, disconnect, abort and destroy synchronize on ConnectManager.class instead.
     */
    public final Object lock = new Object();

    public ITransportProvider transportProvider;
    /**
     * createTransport passes the literal 2 to TransportFactory rather than reading this field.
     */
    public final int transportType = 2;
    /**
     * A set, so the same callback registered twice is notified once per status change.
     */
    public final Set<WebsocketStatusCallback> websocketStatusCallbacks = new ArraySet<>();
    /**
     * Filled only while statusNotifying is true. changeWebsocketStatus drains both lists after its
     * loop, removals first.
     */
    public final ArrayList<WebsocketStatusCallback> pendingRemoveCallbacks = new ArrayList<>();
    public final ArrayList<WebsocketStatusCallback> pendingAddCallbacks = new ArrayList<>();
    /**
     * Receives every /meta/connect reply through AckListener, and a synthetic failed /meta/connect
     * message on each ack timeout.
     */
    public AckCallback ackCallback;

    /**
     * Handles the network probe result. Per the existing comment, 1 means no network and 16 means
     * server failure, and any other value schedules a rehandshake in 500 ms. The branch is chosen
     * by which probe is pending in handshakeState. handshakeState is then set to -1, so a probe
     * result that arrives with no pending check does nothing.
     */
    public final Network204CheckUtils.OnNetworkCallback networkCallback = new Network204CheckUtils.OnNetworkCallback() {
        @Override
        public void status(int status) {
            LogUtils.iTag(LOG_TAG, "[204] status -> " + status);
            ConnectManager.this.networkStatus = status;
            // status 1: no network, 16: server failed
            if (handshakeState == HANDSHAKE_TIMEOUT_WHAT) {
                if (EChatCMUtils.isConnectDebug()) {
                    LogUtils.iTag(LOG_TAG, "204Callbak HANDSAKE_TIMEOUT");
                }
                // With no network after a timeout, retries stop: the status drops to NO_OR_END,
                // the client is closed and rehandshake is cancelled. networkHardwareOn restarts it
                // later.
                if (status == 1) {
                    changeWebsocketStatus(WebsocketStatus.NO_OR_END);
                    if (client != null) {
                        if (EChatCMUtils.isConnectDebug()) {
                            LogUtils.iTag(LOG_TAG, "204Callbak HANDSAKE_TIMEOUT 断开WS连接");
                        }
                        // disconnect(500) waits up to 500 ms for a clean disconnect and returns
                        // false if that does not finish. abort then tears the transport down
                        // immediately. The same pair is used wherever a client is closed.
                        if (!client.disconnect(500)) {
                            client.abort();
                        }
                    }
                    cancelRehandshake();
                } else if (status == 16) {
                    // A server failure goes to the server-list logic: download a fresh list if the
                    // cached one is missing or expired, otherwise switch server directly.
                    handleConnectFailure();
                } else {
                    postEvent(REHANDSHAKE_WHAT, 500);
                }
            } else if (handshakeState == HANDSHAKE_FAILED_WHAT) {
                if (EChatCMUtils.isConnectDebug()) {
                    LogUtils.iTag(LOG_TAG, "[204] HANDSAKEN_FAIL");
                }
                // Clears handshakeState early here, but the assignment at the end of the callback
                // overwrites it with -1 anyway.
                if (status == 1) {
                    handshakeState = 0;
                    // After a failed handshake with no network, the client is closed only if it is
                    // not currently connected.
                    if (client != null && !client.isConnected()) {
                        if (EChatCMUtils.isConnectDebug()) {
                            LogUtils.iTag(LOG_TAG, "[204] -> HANDSAKEN_FAIL - NO_NETWORK close client");
                        }
                        if (!client.disconnect(500)) {
                            client.abort();
                        }
                        changeWebsocketStatus(WebsocketStatus.NO_OR_END);
                        cancelRehandshake();
                    }
                } else if (status == 16) {
                    if (EChatCMUtils.isConnectDebug()) {
                        LogUtils.iTag(LOG_TAG, "[204] Vendor Server failed");
                    }
                    handleConnectFailure();
                } else {
                    postEvent(REHANDSHAKE_WHAT, 500);
                }
            }
            handshakeState = -1;
        }
    };

    public boolean useBackupService;
    public int serverIndex;
    public int serverFailCount;
    public int backupFailCount;

    public ServiceCDN serviceCdn;
    public volatile boolean cdnLoaded;

    public volatile boolean cdnDownloading;
    public long cdnExpireTime;
    public byte cdnDownloadCount;

    public static final String CDN_CACHE_NAME = "cache_service_cdn_name";
    public static final String CDN_CACHE_TIMEOUT_NAME = "cache_service_cdn_timeout_name";

    public static final long CDN_CACHE_DURATION_MS = 2 * 60 * 60 * 1000;

    public static final byte DEFAULT_ACK_COUNT = 2;

    public static final Object CDN_LOCK = new Object();

    public static class InstanceHolder {
        public static final ConnectManager INSTANCE = new ConnectManager();
    }

    public static ConnectManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Dispatches the timed event codes on the background thread. Each branch first removes other
     * queued copies of its own code, so duplicates posted with a direct sendEmptyMessageDelayed do
     * not run twice.
     */
    public class EventHandler extends Handler {

        public EventHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull android.os.Message msg) {
            try {
                if (msg.what == REHANDSHAKE_WHAT) {
                    removeMessages(REHANDSHAKE_WHAT);
                    if (EChatCMUtils.isConnectDebug()){
                        LogUtils.iTag(LOG_TAG,"time handler -> REHANDSHAKE, handshakeMsg:" + GsonUtils.toJson(handshakeMsg));
                    }
                    // Without a stored handshake message there is nothing to repeat, so the event
                    // is dropped.
                    if (handshakeMsg != null) {
                        reHandShake();
                    }
                } else if (msg.what == SWITCH_TO_HANDSHAKE) {
                    // Switching servers also drops pending rehandshake and ack timers, so they
                    // cannot act on the client that resetAndHandshake is about to replace.
                    removeMessages(SWITCH_TO_HANDSHAKE);
                    removeMessages(REHANDSHAKE_WHAT);
                    removeMessages(ACK_TIMEOUT_WHAT);
                    if (handshakeMsg != null) {
                        resetAndHandshake();
                    }
                } else if (msg.what == GET_SERVER_CDN_AND_SWITCH || msg.what == ONLY_GET_SERVER_CDN || msg.what == SERVICE_FAIL) {
                    // These run on this same thread. The server-list download inside dispatchEvent
                    // is a blocking HTTP call, so other events wait up to the HTTP client's
                    // connect plus read timeouts.
                    dispatchEvent(this, msg.what);
                } else if (msg.what == KEEP_CONNECTION_WHAT) {
                    removeMessages(KEEP_CONNECTION_WHAT);
                    // Sends the keep status and stops polling only when keepConnection is set, the
                    // client is connected and no network-on reconnect is pending. In every other
                    // case, including keepConnection being false, the event re-posts itself one
                    // second later.
                    if (keepConnection) {
                        if (client != null && client.isConnected() && !networkOn) {
                            keepConnection();
                            return;
                        }
                    }
                    postEvent(msg.what, 1000);
                } else if (msg.what == ACK_TIMEOUT_WHAT) {
                    // Example: sendMeta arms the timer at t=0. At t=5 s ackCount becomes 1 and the
                    // timer is re-armed. At t=10 s ackCount becomes 2, so it is reset to 0, the
                    // client is disconnected and a rehandshake runs at about t=10.5 s. A
                    // successful reply in between resets ackCount through AckMetaExtension.
                    removeMessages(ACK_TIMEOUT_WHAT);
                    ackCount += 1;
                    if (ackCount == 1) {
                        if (EChatCMUtils.isConnectDebug()) {
                            LogUtils.wTag(LOG_TAG, "ack timeout first!");
                        }
                        postEvent(ACK_TIMEOUT_WHAT, ACK_WAIT_TIME);
                    } else if (ackCount == 2) {
                        if (EChatCMUtils.isConnectDebug()) {
                            LogUtils.wTag(LOG_TAG, "ack timeout second, need tell h5 and rehandShake");
                        }
                        LogManager.getInstance().error(LogAction.WEBSOCKET_ERROR, new LogContent(null, null, "ackTimeout"));
                        ackCount = 0;
                        if (client != null) {
                            client.disconnect(500);
                        }
                        postEvent(REHANDSHAKE_WHAT, 500);
                    }
                    // On every ack timeout, the first as well as the second, the ack callback gets
                    // a locally built failed /meta/connect message carrying the error "client ack
                    // delay".
                    if (ackCallback != null) {
                        HashMapMessage message = new HashMapMessage();
                        message.setSuccessful(false);
                        message.setChannel("/meta/connect");
                        message.put("error", "client ack delay");
                        ackCallback.onMessage(null, message);
                    }
                } else if (msg.what == HANDSHAKE_TIMEOUT_WHAT) {
                    removeMessages(HANDSHAKE_TIMEOUT_WHAT);
                    // A handshake that has already reached a normal status by the deadline is left
                    // alone. Otherwise the network probe decides what happens, through
                    // networkCallback.
                    if (websocketStatus != WebsocketStatus.NORMAL && websocketStatus != WebsocketStatus.NORMAL_NATIVE_READY) {
                        if (EChatCMUtils.isConnectDebug()) {
                            LogUtils.iTag(LOG_TAG, "handshake timeout to check network");
                        }
                        handshakeState = HANDSHAKE_TIMEOUT_WHAT;
                        Network204CheckUtils.getInstance().checkOne();
                    }
                } else if (msg.what == HANDSHAKE_FAILED_WHAT) {
                    removeMessages(HANDSHAKE_FAILED_WHAT);
                    // Only one probe per failure episode: while a failed-handshake probe is
                    // pending, further failure events are ignored until networkCallback resets
                    // handshakeState.
                    if (handshakeState != HANDSHAKE_FAILED_WHAT) {
                        if (EChatCMUtils.isConnectDebug()) {
                            LogUtils.iTag(LOG_TAG, "handshaken fail to check network");
                        }
                        handshakeState = HANDSHAKE_FAILED_WHAT;
                        Network204CheckUtils.getInstance().checkOne();
                    } else {
                        if (EChatCMUtils.isConnectDebug()) {
                            LogUtils.iTag(LOG_TAG, "handshaken fail have been to check network");
                        }
                    }
                }
            } catch (Exception e) {
                // Catches everything, because an exception escaping handleMessage would end the
                // looper and stop all later timed events.
                LogUtils.eTag(LOG_TAG, e);
            }
        }
    }

    /**
     * Order matters: the handler thread must exist before loadCdnCacheAsync posts to it. The probe
     * callback is registered first, and it reaches the handler only when a probe result arrives.
     */
    public ConnectManager() {
        Network204CheckUtils.getInstance().registerCallback(networkCallback);
        startHandlerThread();
        bindDataStreamFactory();
        initHttpClient();
        loadCdnCacheAsync();
    }

    /**
     * Reads the saved server list from disk at most once per instance, using a double-checked
     * volatile cdnLoaded flag under CDN_LOCK. A cached list with priority 1 starts the instance on
     * the backup servers. cdnExpireTime is not set here, so isCdnExpired stays true until
     * fetchServiceCdn stores a fresh list.
     */
    public final void loadServiceCdnFromCache() {
        if (cdnLoaded) {
            return;
        }
        if (EChatCMUtils.isConnectDebug()) {
            Log.i(LOG_TAG, "DDoS config init");
        }
        synchronized (CDN_LOCK) {
            if (cdnLoaded) {
                return;
            }
            ServiceCDN cdn = GsonUtils.fromJson(getCdnCache().getString(CDN_CACHE_NAME), ServiceCDN.class);
            serviceCdn = cdn;
            if (cdn != null && cdn.priority == 1) {
                if (EChatCMUtils.isConnectDebug()) {
                    Log.i(LOG_TAG, "[load ddos] use backup service");
                }
                useBackupService = true;
            }
            cdnLoaded = true;
        }
    }

    public final void loadCdnCacheAsync() {
        // SimpleTask is a Runnable, so posting it runs the cache read on the handler thread rather
        // than on a thread pool.
        handler.post(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                loadServiceCdnFromCache();
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                if (EChatCMUtils.isConnectDebug()) {
                    LogUtils.iTag(LOG_TAG, "DDOS cache data init complete");
                }
            }

            @Override
            public void onFail(Throwable t) {
                if (EChatCMUtils.isConnectDebug()) {
                    LogUtils.eTag(LOG_TAG, "DDOS cache data init error", t);
                }
            }
        });
    }

    /**
     * Used only for the server-list download. A 1.5 s connect timeout and a 4 s read timeout bound
     * how long that download blocks the handler thread.
     */
    public final void initHttpClient() {
        httpClient = new OkHttpClient()
                .newBuilder()

                .dns(new LimitDns(500))
                .addInterceptor(new ClientInformationInterceptor())
                .connectTimeout(1500, TimeUnit.MILLISECONDS)
                .readTimeout(4000, TimeUnit.MILLISECONDS)
                .build();
    }

    public final void startHandlerThread() {
        // Started once per instance and never stopped, so the handler stays usable for the life of
        // the singleton.
        HandlerThread handlerThread = new HandlerThread("CM", Thread.MAX_PRIORITY);
        handlerThread.start();
        handler = new EventHandler(handlerThread.getLooper());
    }

    /**
     * The factory class is looked up by name at runtime and needs a public no-argument
     * constructor. Any failure is only logged.
     */
    public final void bindDataStreamFactory() {
        try {
            Constructor<?> constructor = Class.forName("com.landaria.echatsdk.data.DataStreamFactory").getConstructor();
            dataStreamFactory = (IDataStreamFactory) constructor.newInstance();
        } catch (Exception e) {
            LogUtils.eTag(LOG_TAG, "bindDataStream", e);

        }

    }

    /**
     * Picks the data stream by the "mt" field of the incoming data. If the data is not a map or
     * has no "mt", null is passed and the factory chooses.
     */
    public final ClientSessionChannel.MessageListener dataListener = new ClientSessionChannel.MessageListener() {
        @Override
        public void onMessage(ClientSessionChannel channel, Message message) {
            String et = null;
            try {
                Map<String, Object> dataAsMap = message.getDataAsMap();
                et = (String) dataAsMap.get("mt");
            } catch (Exception ignore) {

            }
            try {
                dataStreamFactory.getDataStream(null, et).onMessage(channel, message);
            } catch (Exception e) {
                LogUtils.eTag(LOG_TAG, e);
            }
        }
    };


    /**
     * Default publish listener when no callback is given. It only logs the server's reply.
     */
    public final ClientSessionChannel.MessageListener sendListener = new ClientSessionChannel.MessageListener() {
        @Override
        public void onMessage(ClientSessionChannel channel, Message message) {
            if (EChatCMUtils.isConnectDebug()) {
                LogUtils.dTag(LOG_TAG, String.format(">> Send Message callback, channel:%s, msg: %s", message.getChannel(), GsonUtils.toJson(message)));
            }
        }
    };

    /**
     * If the server list is missing or older than two hours, a fresh download comes first and its
     * success posts SERVICE_FAIL. Otherwise SERVICE_FAIL runs at once to step to another server.
     */
    public final void handleConnectFailure() {
        if (isCdnExpired()) {
            postEventNow(GET_SERVER_CDN_AND_SWITCH);
        } else {
            postEventNow(SERVICE_FAIL);
        }
    }

    /**
     * Remembers bridgeMsgId and companyId under the outgoing message id. When the server's reply
     * with the same id arrives, it reports the send status through the data stream callback and
     * forgets the entry.
     */
    public class SendStatusExtension extends ClientSession.Extension.Adapter {
        public final ConcurrentHashMap<String, Pair<String, Long>> pendingSends = new ConcurrentHashMap<>();

        @Override
        public boolean send(ClientSession session, Message.Mutable message) {
            String et = null;

            Object data = null;
            try {
                data = message.getData();
                if (data instanceof SendMessage) {
                    et = ((SendMessage) data).et;
                } else if (data instanceof Map) {
                    Object o = message.getDataAsMap().get("et");
                    et = o instanceof Number ? String.valueOf(o) : ((String) o);
                }
            } catch (Exception ignore) {
                try {
                    LogUtils.eTag(LOG_TAG, ignore);
                } catch (Exception ignore1) {
                    LogUtils.eTag(LOG_TAG, ignore1);
                    return true;
                }
            }
            try {
                // Only visitor-event publishes are tracked and shown to the data stream. Every
                // other channel passes straight through after debug logging.
                if (service_visitor_event.equals(message.getChannel())) {
                    if (EChatCMUtils.isDebug()) {
                        LogUtils.dTag(LOG_TAG, String.format(">> [WS][send] channel:%s, et = %s, msg: %s", message.getChannel(), et, GsonUtils.toJson(message)));
                    }
                } else {
                    if (EChatCMUtils.isConnectDebug()) {
                        LogUtils.dTag(LOG_TAG, String.format(">> Send, channel:%s, et = %s, msg: %s", message.getChannel(), et, GsonUtils.toJson(message)));
                    }
                    return true;
                }

                String bridgeMsgId = null;
                Long companyId = null;
                data = message.getData();

                try {
                    if (data instanceof SendMessage) {
                        bridgeMsgId = ((SendMessage) data).bridgeMsgId;
                        companyId = ((SendMessage) data).companyId;

                    } else if (data instanceof Map) {
                        bridgeMsgId = toStringValue(getMapValue((Map<?, ?>) data, "bridgeMsgId"));
                        companyId = toLongValue(getMapValue((Map<?, ?>) data, "companyId"));
                    }
                } catch (Exception e) {
                    // Fallback when the map values cannot be read directly: the data is serialized
                    // to JSON and the two fields are read back from it.
                    JSONObject object = JsonUtils.fromJson(GsonUtils.toJson(data));
                    bridgeMsgId = JsonUtils.getString(object, "bridgeMsgId");
                    companyId = JsonUtils.getLong(object, "companyId");
                    LogUtils.eTag(LOG_TAG, e);
                }

                // A message without a bridgeMsgId is not tracked, so its reply produces no status
                // callback.
                if (!TextUtils.isEmpty(bridgeMsgId)) {
                    pendingSends.put(message.getId(), new Pair<>(bridgeMsgId, companyId));
                }
                // Lets the data stream for this event type see, and possibly adjust, the outgoing
                // message before it leaves.
                dataStreamFactory.getDataStream(et, null).send(session, et, message);

            } catch (Exception ignore) {
                try {
                    LogUtils.eTag(LOG_TAG, ignore);
                } catch (Exception ignore1) {
                    LogUtils.eTag(LOG_TAG, ignore1);
                }
            }

            // In a CometD extension, returning false drops the message. This one returns true in
            // every case, so logging or tracking errors never stop a send.
            return true;
        }

        @Override
        public boolean rcv(ClientSession session, Message.Mutable message) {
            try {
                if (!service_visitor_event.equals(message.getChannel())) {
                    return true;
                }

                Pair<String, Long> pair = pendingSends.get(message.getId());

                if (pair != null) {
                    if (!TextUtils.isEmpty(pair.first) && pair.second != 0) {
                        if (EChatCMUtils.isConnectDebug()) {
                            LogUtils.dTag(LOG_TAG, String.format(">> rcv, get need change send status message: bridgeMsgId - %s, companyId: %d", pair.first, pair.second));
                        }
                        dataStreamFactory.getDataStreamCallback().sendStatusCallback(pair.first, pair.second, message);
                        pendingSends.remove(message.getId());
                    }
                }

            } catch (Exception ignore) {
                LogUtils.eTag(LOG_TAG, ignore);
            }
            return true;
        }
    }

    /**
     * Logs every sent and received message, including meta messages, and only in debug mode. init
     * installs it, but resetAndHandshake does not.
     */
    public class LogExtension extends ClientSession.Extension.Adapter {
        public static final String WS_LOG_TAG = "Vendor_WS";

        @Override
        public boolean send(ClientSession session, Message.Mutable message) {
            log(WS_LOG_TAG, "[Send] " + GsonUtils.toJson(message));
            return true;
        }

        @Override
        public boolean sendMeta(ClientSession session, Message.Mutable message) {
            log(WS_LOG_TAG, "[SendMeta] " + GsonUtils.toJson(message));
            return true;
        }

        @Override
        public boolean rcv(ClientSession session, Message.Mutable message) {
            log(WS_LOG_TAG, "[Rcv] " + GsonUtils.toJson(message));
            return true;
        }

        @Override
        public boolean rcvMeta(ClientSession session, Message.Mutable message) {
            log(WS_LOG_TAG, "[RcvMeta] " + GsonUtils.toJson(message));
            return true;
        }

        public final void log(String logTag, String msg) {
            if (EChatCMUtils.isDebug()) {
                if (EChatCMUtils.isConsoleLog()) {
                    EChatCoreUtils.customLog(logTag, msg);
                } else {
                    LogUtils.iTag(logTag, msg);
                }
            }
        }
    }

    /**
     * Builds on the library's AckExtension and adds a client-side watchdog on /meta/connect.
     * Sending arms a timeout, and a successful reply resets the ack failure count.
     */
    public class AckMetaExtension extends AckExtension {
        @Override
        public boolean rcvMeta(ClientSession session, Message.Mutable message) {
            super.rcvMeta(session, message);
            if ("/meta/connect".equals(message.getChannel())) {
                if (message.isSuccessful()) {
                    message.getExt(false);
                    if (ackCount != 0) {
                        ackCount = 0;
                    }
                } else {
                    if (EChatCMUtils.isConnectDebug()) {
                        LogUtils.dTag(LOG_TAG, "ack error", GsonUtils.toJson(message));
                    }
                }
            }
            return true;
        }

        @Override
        public boolean sendMeta(ClientSession session, Message.Mutable message) {
            super.sendMeta(session, message);
            if ("/meta/connect".equals(message.getChannel())) {
                // Re-arms only when no timeout has been counted yet. After a first timeout, the
                // handler's own 5 s re-arm is not pushed back by later sends.
                if (ackCount == 0) {
                    handler.removeMessages(ACK_TIMEOUT_WHAT);
                    handler.sendEmptyMessageDelayed(ACK_TIMEOUT_WHAT, ACK_WAIT_TIME);
                }
            }
            return true;
        }
    }

    /**
     * Throws when m is null. Returns null both for a missing key and for a key mapped to null.
     */
    public Object getMapValue(Map<?, ?> m, String key) {
        //noinspection ConstantConditions
        ObjectUtils.requireNonNull(m);

        if (m.containsKey(key)) {
            return m.get(key);
        }
        return null;
    }

    /**
     * Anything that is not a String goes through String.valueOf, so null becomes the four-letter
     * text "null". In the send paths, a missing bridgeMsgId therefore turns into a non-empty id.
     */
    public String toStringValue(Object obj) {
        if (obj instanceof String) {
            return (String) obj;
        } else {
            try {
                return String.valueOf(obj);
            } catch (Exception e) {
                LogUtils.eTag(LOG_TAG, e);
                return null;
            }
        }
    }

    /**
     * null becomes 0, a Long is returned as is, and other values are parsed from their text. For
     * example, Integer 42 becomes 42, "abc" becomes 0, and Double 3.5 becomes 0 because "3.5" is
     * not a valid long.
     */
    public Long toLongValue(Object obj) {
        if (obj == null) {
            return 0L;
        }
        if (obj instanceof Long) {
            return (Long) obj;
        } else {
            try {
                return Long.parseLong(String.valueOf(obj));
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
    }

    /**
     * Skips the post if the same code is already queued. Example: two postEvent(REHANDSHAKE_WHAT,
     * 500) calls 100 ms apart give one rehandshake, at the first call's deadline.
     */
    public final void postEvent(int what, long delay) {
        try {
            if (!handler.hasMessages(what)) {
                if (delay == 0) {
                    handler.sendEmptyMessage(what);
                } else {
                    handler.sendEmptyMessageDelayed(what, delay);
                }
            } else {
                if (EChatCMUtils.isConnectDebug()) {
                    LogUtils.iTag(LOG_TAG, "this event is running  -  " + what);
                }
            }
        } catch (Exception e) {
            LogUtils.eTag(LOG_TAG, e);
        }
    }

    public final void postEventNow(int what) {
        postEvent(what, 0);
    }

    @Override
    public ConnectManager changeWebsocketStatus(int status) {

        // Holds this instance's monitor, which is also the lock used by the synchronized add and
        // remove methods. Add or remove calls that still arrive while the loop runs come from the
        // same thread, so they see statusNotifying and are queued.
        synchronized (this) {
            LogUtils.iTag(LOG_TAG, String.format("Websocket Status: %d -> %d", this.websocketStatus, status));
            this.websocketStatus = status;

            this.statusNotifying = true;
            for (WebsocketStatusCallback callback : this.websocketStatusCallbacks) {
                if (callback == null) {
                    LogUtils.wTag(LOG_TAG, "ws callback is null???", this.websocketStatusCallbacks);
                } else {
                    // Each callback receives this call's status value. Delivery happens on the UI
                    // thread, so it may arrive after this method returns.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.status(status);
                        }
                    });
                }
            }
            this.statusNotifying = false;

            // Pending removals are applied before pending adds. A callback both removed and added
            // during one notification therefore ends up registered.
            if (this.pendingRemoveCallbacks.size() != 0) {
                for (int i = 0; i < this.pendingRemoveCallbacks.size(); i++) {
                    WebsocketStatusCallback callback = this.pendingRemoveCallbacks.get(i);
                    removeWebsocketStatusCallback(callback);
                }
                this.pendingRemoveCallbacks.clear();
            }
            if (this.pendingAddCallbacks.size() != 0) {
                for (int i = 0; i < this.pendingAddCallbacks.size(); i++) {
                    WebsocketStatusCallback callback = this.pendingAddCallbacks.get(i);
                    addWebsocketStatusCallback(callback);
                }
                this.pendingAddCallbacks.clear();
            }
            return this;
        }
    }

    @Override
    @WorkerThread
    public ConnectManager networkHardwareOn() {
        // Set before the runnable runs, so the keep-alive check waits. The runnable below clears
        // it, also when no connection is wanted.
        networkOn = true;
        // The runnable drops any live connection, clears networkStatus and the cancel flag so
        // reHandShake will run, and schedules a rehandshake in 500 ms. It does nothing more when
        // no connection is wanted.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.iTag(LOG_TAG, "The network is connected, reconnect!");
                synchronized (lock) {
                    if (!mustOpenConnection) {
                        networkOn = false;
                        return;
                    }

                    if (client != null && client.isConnected()) {
                        LogUtils.iTag(LOG_TAG, "The network is connected, last connection is existed");
                        client.abort();
                        changeWebsocketStatus(WebsocketStatus.NO_OR_END);
                    }
                    networkStatus = 0;
                    cancelRehandshake = false;
                    networkOn = false;
                    postEvent(REHANDSHAKE_WHAT, 500);
                }
            }
        };
        // The work takes the lock and may close the client, so when this is called on the main
        // thread it is moved to a CPU thread pool. Other callers run it inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<Object>() {
                @Override
                public Object doInBackground() throws Throwable {
                    runnable.run();
                    return null;
                }

                @Override
                public void onSuccess(Object result) {

                }
            });
        } else {
            runnable.run();
        }
        return this;
    }

    @Override
    @WorkerThread
    public ConnectManager networkHardwareOff() {
        // If a connection is wanted, queued and in-flight rehandshakes are cancelled and a
        // handshook client is aborted. networkHardwareOn clears the cancel flag again.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.iTag(LOG_TAG, "The network is disconnected, close connection!");
                synchronized (lock) {
                    if (!mustOpenConnection) {
                        return;
                    }

                    cancelRehandshake();
                    if (client != null && client.isHandshook()) {
                        client.abort();
                        changeWebsocketStatus(WebsocketStatus.NO_OR_END);
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<Object>() {
                @Override
                public Object doInBackground() throws Throwable {
                    runnable.run();
                    return null;
                }

                @Override
                public void onSuccess(Object result) {

                }
            });
        } else {
            runnable.run();
        }
        return this;
    }

    @Override
    public ConnectManager waitToConnect() {
        // Only records that a connection is wanted. Nothing connects until handShake runs.
        if (!mustOpenConnection) {
            mustOpenConnection = true;
        }
        return this;
    }

    public ConnectManager url(GetUrlCallback urlCallback) {
        this.urlCallback = urlCallback;
        return this;
    }

    public ConnectManager setMaxBackOff(long maxBackOff) {
        this.maxBackOff = maxBackOff;
        return this;
    }

    @Override
    public ConnectManager keepConnection() {
        // If already connected, ET154 with status 1 is sent at once. Otherwise the one-second
        // KEEP_CONNECTION poll sends it once the client connects.
        keepConnection = true;
        if (client != null && client.isConnected()) {
            ET154Message message = new ET154Message();
            message.setStatus(1);
            sendMessage(message);
        } else {
            postEvent(KEEP_CONNECTION_WHAT, 1000);
        }
        return this;
    }

    @Override
    public ConnectManager unKeepConnection() {
        // ET154 with status 0 is sent only while connected. Queued keep-alive polls are not
        // removed by this call.
        keepConnection = false;
        if (client != null && client.isConnected()) {
            ET154Message message = new ET154Message();
            message.setStatus(0);
            sendMessage(message);
        }

        return this;
    }

    @Override
    public boolean isKeepConnection() {
        return keepConnection;
    }

    @Override
    public boolean isMustOpenConnection() {
        return mustOpenConnection;
    }

    @Override
    public ConnectManager restoreKeepConnection() {
        // Restarts the keep-alive poll only if keepConnection is still set, for example after the
        // flag survived a reconnect.
        if (keepConnection) {
            postEvent(KEEP_CONNECTION_WHAT, 1000);
        }
        return this;
    }

    @Override
    public ConnectManager updateHandshakeMsg(HandshakeMessage msg) {
        this.handshakeMsg = msg;
        return this;
    }

    @Override
    public ConnectManager setAckCallback(AckCallback ackCallback) {
        this.ackCallback = ackCallback;
        return this;
    }

    @Override
    public synchronized ConnectManager addWebsocketStatusCallback(@NonNull WebsocketStatusCallback callback) {
        if (callback == null) {
            return this;
        }
        if (this.statusNotifying) {
            if (this.pendingAddCallbacks.contains(callback)) {
                return this;
            }
            this.pendingAddCallbacks.add(callback);
        } else {
            websocketStatusCallbacks.add(callback);
        }
        return this;
    }

    @Override
    public synchronized ConnectManager removeWebsocketStatusCallback(@NonNull WebsocketStatusCallback callback) {
        if (callback == null) {
            return this;
        }
        if (this.statusNotifying) {
            if (this.pendingRemoveCallbacks.contains(callback)) {
                return this;
            }
            this.pendingRemoveCallbacks.add(callback);
        } else {
            websocketStatusCallbacks.remove(callback);
        }
        return this;
    }

    /**
     * Builds a client only when none exists, double-checked under ConnectManager.class. The server
     * URL is chosen at build time from the current backup or main selection. The ack watchdog,
     * send tracking and logging extensions are installed, and all /meta/connect replies are
     * forwarded to ackCallback.
     */
    @WorkerThread
    public ConnectManager init() {
        if (client == null) {
            synchronized (ConnectManager.class) {
                if (client == null) {
                    changeWebsocketStatus(WebsocketStatus.NO_OR_END);
                    String url = getCurrentServerUrl() + VISITOR_PATH;
                    client = new BayeuxClient(url, createTransport());
                    client.setOption("maxBackoff", maxBackOff);

                    client.addExtension(new AckMetaExtension());
                    client.addExtension(new SendStatusExtension());
                    client.addExtension(new LogExtension());

                    client.getChannel("/meta/connect").addListener(new AckListener());
                }
            }
        }
        return this;
    }

    @Override
    @WorkerThread
    public ConnectManager disconnect() {
        cancelScheduledEvents();
        cancelRehandshake = true;
        mustOpenConnection = false;
        networkOn = false;
        if (client != null) {
            synchronized (ConnectManager.class) {
                if (client != null) {
                    if (!client.disconnect(500)) {
                        client.abort();
                    }
                }
            }
        }
        changeWebsocketStatus(WebsocketStatus.NO_OR_END);
        return this;
    }

    @Override
    public ConnectManager abort() {
        LogUtils.dTag(LOG_TAG, "abort");
        cancelScheduledEvents();
        cancelRehandshake = true;
        mustOpenConnection = false;
        if (client != null) {
            synchronized (ConnectManager.class) {
                if (client != null) {
                    if (!client.disconnect(500)) {
                        client.abort();
                    }
                }
            }
        }
        changeWebsocketStatus(WebsocketStatus.NO_OR_END);
        return this;
    }

    @WorkerThread
    @Override
    public ConnectManager destroy() {
        LogUtils.dTag(LOG_TAG, "destroy");
        if (client != null) {
            synchronized (ConnectManager.class) {
                if (client != null && client.isDisconnected()) {
                    visitorId = null;
                    sessionId = null;
                    companyId = null;
                    handshakeMsg = null;
                    mustOpenConnection = false;
                    keepConnection = false;
                    networkOn = false;
                    ackCallback = null;
                    client = null;
                    changeWebsocketStatus(WebsocketStatus.NO_OR_END);
                }
            }
        }
        return this;
    }

    @Override
    public int getStatus() {
        return websocketStatus;
    }

    @Override
    public ConnectManager handShake(HandshakeMessage message) {
        return handShake(message, null);
    }

    @Override
    public ConnectManager handShake(Utils.Supplier<HandshakeMessage> handshakeMsgSupplier) {
        return handShake(null, handshakeMsgSupplier);
    }

    @WorkerThread
    public ConnectManager handShake(HandshakeMessage message, Utils.Supplier<HandshakeMessage> handshakeSupplier) {
        LogUtils.dTag(LOG_TAG, "1. handShake");
        if (client != null) {
            // A handshook client is left alone. A disconnected client is aborted and handshaken
            // again. Any other state proceeds, or throws when debugIllegal is set.
            if (client.isHandshook()) {
                LogUtils.dTag(LOG_TAG, String.format("1. handshake: is handshaken, status: %s", client.toString()));
                return this;
            } else if (client.isDisconnected()) {
                client.abort();
            } else if (debugIllegal) {
                throw new IllegalStateException("cometd client is connecting");
            }
        } else {
            throw new IllegalStateException("client == null");
        }

        changeWebsocketStatus(WebsocketStatus.HANDSHAKING);

        if (message == null) {
            if (handshakeSupplier == null) {
                throw new IllegalStateException("handshake msg is null");
            }
            handshakeMsg = handshakeSupplier.get();
        } else {
            handshakeMsg = message;
        }
        handshakeMsg.tm = System.currentTimeMillis();

        LogUtils.dTag(LOG_TAG, String.format("1. handshake: msg -> %s", GsonUtils.toJson(handshakeMsg)));
        mustOpenConnection = true;
        ackCount = 0;
        cancelRehandshake = false;
        Map<String, Object> map = new HashMap<>();
        map.put("data", handshakeMsg);

        CountDownLatch latch = new CountDownLatch(1);

        try {
            client.handshake(map, new ClientSessionChannel.MessageListener() {
                @Override
                public void onMessage(ClientSessionChannel channel, Message message) {

                    LogUtils.dTag(LOG_TAG, String.format("1. handshake: get callback channel: %s", message.getChannel()));
                    // Any reply, success or failure, cancels the pending timeout probe.
                    handler.removeMessages(HANDSHAKE_TIMEOUT_WHAT);
                    if (message.isSuccessful()) {
                        try {
                            changeWebsocketStatus(WebsocketStatus.NORMAL);
                            handshakeFailCount = 0;
                            handshakeState = 0;

                            saveHandshakeInfo(message);

                            // The server's encryptVID is copied only when the stored handshake
                            // message has none, so later retries send it back.
                            if (TextUtils.isEmpty(handshakeMsg.getEncryptVId()) && message.getDataAsMap().containsKey("encryptVID")) {
                                String encryptVID = toStringValue(message.getDataAsMap().get("encryptVID"));
                                handshakeMsg.setEncryptVId(encryptVID);
                            }

                            // Passes the handshake reply to the data stream selected by its "mt"
                            // field, if one exists for that type.
                            String et = (String) message.getDataAsMap().get("mt");
                            ClientSessionChannel.MessageListener messageListener = dataStreamFactory.getDataStream(null, et);
                            if (messageListener != null) {
                                messageListener.onMessage(channel, message);
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(LOG_TAG, e);
                        }
                    } else {
                        // The error text comes first from the failure's exception message, and
                        // then from the reply's "error" field if that text is still empty.
                        String error = "";
                        Map<String, Object> failure = (Map<String, Object>) message.get("failure");
                        if (failure != null && failure.containsKey("exception")) {
                            Object obj = failure.get("exception");
                            if (obj instanceof Exception) {
                                error = ((Exception) obj).getLocalizedMessage();
                            } else {
                                LogUtils.eTag(LOG_TAG, "parse error obj error %s", obj.getClass().toString());
                            }
                        }
                        if (TextUtils.isEmpty(error) && message.containsKey("error")) {
                            Object obj = message.get("error");
                            try {
                                if (obj instanceof String) {
                                    error = (String) obj;
                                } else {
                                    error = String.valueOf(obj);
                                }
                            } catch (Exception ignore) {

                            }
                        }

                        LogUtils.dTag(LOG_TAG, String.format("1. handshake: %s : %s", "failed", error));
                        //握手失败,关闭client
                        if (!client.disconnect(500)) {
                            client.abort();
                        }

                        // Example: failures 7, 14, 21 and 28 are also sent to the error log.
                        // Failure 31 exceeds 30, so the count resets, connecting stops and status
                        // becomes TRY_TO_LIMIT. Up to that point, each failure goes through the
                        // failed-handshake network probe.
                        handshakeFailCount++;
                        if (handshakeFailCount <= handshakeMaxCount) {
                            LogUtils.wTag(LOG_TAG, "1. handshake: failed and retry ,count " + handshakeFailCount);
                            if (handshakeFailCount % 7 == 0) {
                                LogManager.getInstance().error(LogAction.WEBSOCKET_ERROR, new LogContent("retry -> " + handshakeFailCount, null, error));
                            }
                            postEventNow(HANDSHAKE_FAILED_WHAT);
                        } else {
                            LogUtils.wTag(LOG_TAG, "1. handshake: failed to limit, cancel retry");
                            LogManager.getInstance().error(LogAction.WEBSOCKET_ERROR, new LogContent("TRY_TO_LIMIT", null, error));
                            handshakeFailCount = 0;
                            mustOpenConnection = false;
                            keepConnection = false;
                            changeWebsocketStatus(WebsocketStatus.TRY_TO_LIMIT);
                        }
                    }
                    latch.countDown();
                }
            });
        } catch (Exception e) {
            // A handshake call that throws at once only logs, counts the failure and reports
            // NO_OR_END. No retry is scheduled from this path.
            LogUtils.eTag(LOG_TAG, e);
            LogManager.getInstance().error(LogAction.WEBSOCKET_ERROR, new LogContent(null, null, ThrowableUtils.getFullStackTrace(e)));
            handshakeFailCount++;
            latch.countDown();
            changeWebsocketStatus(WebsocketStatus.NO_OR_END);
            return this;
        }
        // Goes through postEvent, so if a timeout is already queued the earlier deadline is kept.
        postEvent(HANDSHAKE_TIMEOUT_WHAT, HANDSHAKE_FIRST_WAIT_TIME);
        return this;
    }

    public final void sendPreClientIdOnConnect() {
        sendPreClientId();
    }

    public final void sendPreClientId() {
        if (EChatCMUtils.isConnectDebug()) {
            LogUtils.dTag(LOG_TAG, "send 152, preclientid: " + preClientId);
        }
        // On success preClientId becomes the current sessionId, so the next connection reports
        // this session as the previous one.
        sendMessage(new ET152Message(preClientId), new ClientSessionChannel.MessageListener() {
            @Override
            public void onMessage(ClientSessionChannel channel, Message message) {
                if (message.isSuccessful()) {
                    preClientId = sessionId;
                }
            }
        });
    }

    /**
     * companyId is parsed from the value's text, so 123 and "123" both give 123L. A non-numeric
     * companyId throws, and then visitorId and sessionId from the same reply are skipped.
     */
    public final void saveHandshakeInfo(Message message) {
        if (message == null) {
            return;
        }
        if (message.getDataAsMap() == null) {
            return;
        }
        try {
            if (message.getDataAsMap().containsKey("companyId")) {
                String companyIdStr = String.valueOf(message.getDataAsMap().get("companyId"));
                companyId = Long.parseLong(companyIdStr);
            }
            if (message.getDataAsMap().containsKey("visitorId")) {
                visitorId = (String) message.getDataAsMap().get("visitorId");
            }
            if (message.getDataAsMap().containsKey("sessionId")) {
                sessionId = (String) message.getDataAsMap().get("sessionId");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "handshake error", e);
        }

    }


    public final ClientTransport createTransport() {
        return TransportFactory.getProvider(2).getTransport();
    }

    @Override
    public ConnectManager reHandShake() {
        if (cancelRehandshake) {
            if (EChatCMUtils.isConnectDebug()) {
                LogUtils.iTag(LOG_TAG, "reHandshake cancel!");
            }
            cancelRehandshake = false;
            return this;
        }

        synchronized (lock) {
            // init() builds a client only when the field is null, so the old client is closed and
            // the field cleared first. Every rehandshake therefore uses a new client with new
            // extensions.
            if (client != null && !client.disconnect(500)) {
                client.abort();
            }
            client = null;
        }
        init();
        handShake(handshakeMsg);
        return this;
    }

    /**
     * Used when switching servers. Unlike reHandShake it ignores cancelRehandshake and builds the
     * client itself from the newly selected server URL. This client gets the ack and send-tracking
     * extensions but not the logging one.
     */
    public final void resetAndHandshake() {
        if (EChatCMUtils.isConnectDebug()) {
            LogUtils.iTag(LOG_TAG, "DDOS switch to reset and handshake");
        }
        synchronized (lock) {
            if (client != null) {
                if (!client.disconnect(500)) {
                    client.abort();
                }
                client = null;
            }
            changeWebsocketStatus(WebsocketStatus.HANDSHAKING);
            String url = getCurrentServerUrl() + VISITOR_PATH;
            client = new BayeuxClient(url, createTransport());
            client.setOption("maxBackoff", maxBackOff);

            client.addExtension(new AckMetaExtension());
            client.addExtension(new SendStatusExtension());
            client.getChannel("/meta/connect").addListener(new AckListener());
        }
        handShake(handshakeMsg);
    }

    public class AckListener implements ClientSessionChannel.MessageListener {

        @Override
        public void onMessage(ClientSessionChannel channel, Message message) {
            if (ackCallback != null) {
                ackCallback.onMessage(channel, message);
            }
        }
    }

    @Override
    public ConnectManager cancelRehandshake() {
        cancelRehandshake = true;
        handler.removeMessages(REHANDSHAKE_WHAT);
        return this;
    }

    @Override
    public ConnectManager subscribeChannel() {
        ClientSessionChannel.MessageListener listener = new ClientSessionChannel.MessageListener() {
            public int successCount = 0;

            @Override
            public void onMessage(ClientSessionChannel channel, Message message) {
                if (EChatCMUtils.isConnectDebug()) {
                    LogUtils.dTag(LOG_TAG, String.format("2. subscribe channel callback, channel: %s , msg: %s", message.getChannel(), GsonUtils.toJson(message)));
                }
                if (message.isSuccessful()) {
                    successCount++;
                    if (successCount == 4) {
                        sendPreClientIdOnConnect();
                    }
                } else {
                    successCount = 0;
                    client.abort();
                    postEvent(REHANDSHAKE_WHAT, 500);
                }
            }
        };
        client.startBatch();
        client.getChannel(buildChatPath(companyId, visitorId)).subscribe(dataListener, listener);
        client.getChannel(buildSessionPath(companyId, visitorId, sessionId)).subscribe(dataListener, listener);
        client.getChannel(SELF_MSG_CHANNEL).subscribe(dataListener, listener);
        client.getChannel(buildVisitorChatPath(companyId)).subscribe(dataListener, listener);
        client.endBatch();
        return this;
    }

    @Override
    public ConnectManager anonymous2VipReSubscribeChannel(@NonNull String vipVisitorId) {
        ClientSessionChannel.MessageListener listener = new ClientSessionChannel.MessageListener() {
            public int successCount = 0;

            @Override
            public void onMessage(ClientSessionChannel channel, Message message) {
                if (EChatCMUtils.isConnectDebug()) {
                    LogUtils.dTag(LOG_TAG, String.format("anonymous2Vip unsubscribe channel callback, channel: %s , msg: %s", message.getChannel(), GsonUtils.toJson(message)));
                }
                if (channel.getChannelId().toString().equals("/meta/subscribe")) {
                    if (message.isSuccessful()) {
                        successCount++;
                        if (successCount == 2) {
                            if (EChatCMUtils.isConnectDebug()) {
                                LogUtils.iTag(LOG_TAG, "anonymous2Vip is successful");
                            }
                        }
                    } else {
                        successCount = 0;
                        client.abort();
                        postEvent(REHANDSHAKE_WHAT, 500);
                    }
                } else if (channel.getChannelId().toString().equals("/meta/unsubscribe") && message.isSuccessful() && message.containsKey("subscription")) {
                    String socketUrl = String.valueOf(message.get("subscription"));
                    if (socketUrl.contains("/visitor/chat")) {
                        client.getChannel(buildChatPath(companyId, vipVisitorId)).subscribe(dataListener, this);
                    } else if (socketUrl.contains("/visitor/session")) {
                        client.getChannel(buildSessionPath(companyId, vipVisitorId, sessionId)).subscribe(dataListener, this);
                    }
                }
            }
        };
        client.startBatch();
        client.getChannel(buildChatPath(companyId, visitorId)).unsubscribe(dataListener, listener);
        client.getChannel(buildSessionPath(companyId, visitorId, sessionId)).unsubscribe(dataListener, listener);
        client.endBatch();

        return this;
    }

    /**
     * Locale.ENGLISH keeps %d in ASCII digits whatever the device locale is. For example, 7 and
     * "v1" give "/visitor/chat/7/v1".
     */
    public final String buildChatPath(long companyId, String visitorId) {
        return String.format(Locale.ENGLISH, "%s/%d/%s", CHAT_CHANNEL, companyId, visitorId);
    }

    public final String buildSessionPath(long companyId, String visitorId, String sessionId) {

        return String.format(Locale.ENGLISH, "%s/%d/%s/%s", SESSION_CHANNEL, companyId, visitorId, sessionId);
    }

    public final String buildVisitorChatPath(long companyId) {
        return String.format(Locale.ENGLISH, "%s/%d", CHAT_CHANNEL, companyId);
    }

    @WorkerThread
    @Override
    public ConnectManager sendMessage(final Model data, final SendCallback callback) {

        if (EChatCMUtils.isConnectDebug()) {
            if (client != null) {
                LogUtils.iTag(LOG_TAG, ">> Send Message -> client state: " + client);
            } else {
                LogUtils.iTag(LOG_TAG, ">> Send Message -> client is null");
            }
        }

        // Uses isHandshook rather than isConnected, so a handshook client publishes even if its
        // connect cycle is currently stalled.
        if (client == null || !client.isHandshook()) {
            if (callback != null) {
                callback.onStatus(false, "send failed, connection is not connected");
            }

            String bridgeMsgId = null;
            Long companyId = null;
            try {
                if (data instanceof SendMessage) {
                    bridgeMsgId = ((SendMessage) data).bridgeMsgId;
                    companyId = ((SendMessage) data).companyId;
                } else if (data instanceof Map) {
                    LogUtils.iTag(LOG_TAG, "data is map to save");
                    bridgeMsgId = toStringValue(getMapValue((Map<?, ?>) data, "bridgeMsgId"));
                    companyId = toLongValue(getMapValue((Map<?, ?>) data, "companyId"));
                }
            } catch (Exception e) {
                JSONObject object = JsonUtils.fromJson(GsonUtils.toJson(data));
                bridgeMsgId = JsonUtils.getString(object, "bridgeMsgId");
                companyId = JsonUtils.getLong(object, "companyId");
                LogUtils.eTag(LOG_TAG, e);
            }

            IDataStream dataStreamCallback = dataStreamFactory.getDataStreamCallback();
            dataStreamCallback.sendFailed(data);

            HashMapMessage hashMapMessage = new HashMapMessage();
            hashMapMessage.setChannel(service_visitor_event);
            hashMapMessage.setSuccessful(false);

            dataStreamCallback.sendStatusCallback(bridgeMsgId, companyId, hashMapMessage);

            return this;
        }

        if (callback != null) {

            client.getChannel(service_visitor_event).publish(data, new ClientSessionChannel.MessageListener() {
                @Override
                public void onMessage(ClientSessionChannel channel, Message message) {
                    if (message.isSuccessful()) {
                        callback.onStatus(true, "send successful");
                    } else {
                        callback.onStatus(false, "send failed");
                    }
                }
            });
        } else {

            // With no callback, the server's reply is only logged by sendListener. Send status
            // still reaches the data stream through SendStatusExtension.
            client.getChannel(service_visitor_event).publish(data, sendListener);
        }
        return this;
    }


    @WorkerThread
    @Override
    public ConnectManager sendMessage(final Object data) {
        // data is typed Object, so this call resolves to the Object and MessageListener overload,
        // not the Model one.
        this.sendMessage(data, null);
        return this;
    }

    @WorkerThread
    @Override
    public ConnectManager sendMessage(final Object data, final ClientSessionChannel.MessageListener callback) {

        if (EChatCMUtils.isConnectDebug()) {
            if (client != null) {
                LogUtils.iTag(LOG_TAG, ">> Send Message -> client state: " + client);
            } else {
                LogUtils.iTag(LOG_TAG, ">> Send Message -> client is null");
            }
        }

        if (client == null || !client.isHandshook()) {
            String bridgeMsgId = null;
            Long companyId = null;

            try {
                if (data instanceof SendMessage) {
                    bridgeMsgId = ((SendMessage) data).bridgeMsgId;
                    companyId = ((SendMessage) data).companyId;
                } else if (data instanceof Map) {
                    LogUtils.iTag(LOG_TAG, "data is map to save");
                    bridgeMsgId = toStringValue(getMapValue((Map<?, ?>) data, "bridgeMsgId"));
                    companyId = toLongValue(getMapValue((Map<?, ?>) data, "companyId"));
                }
            } catch (Exception e) {
                JSONObject object = JsonUtils.fromJson(GsonUtils.toJson(data));
                bridgeMsgId = JsonUtils.getString(object, "bridgeMsgId");
                companyId = JsonUtils.getLong(object, "companyId");
                LogUtils.eTag(LOG_TAG, e);
            }

            IDataStream dataStreamCallback = dataStreamFactory.getDataStreamCallback();
            dataStreamCallback.sendFailed(data);

            HashMapMessage hashMapMessage = new HashMapMessage();
            hashMapMessage.setChannel(service_visitor_event);
            hashMapMessage.setSuccessful(false);

            dataStreamCallback.sendStatusCallback(bridgeMsgId, companyId, hashMapMessage);

            return this;
        }

        try {

            client.getChannel(service_visitor_event).publish(data, new ClientSessionChannel.MessageListener() {
                @Override
                public void onMessage(ClientSessionChannel channel, Message message) {
                    if (callback != null) {
                        callback.onMessage(channel, message);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.eTag(LOG_TAG, e);
        }

        return this;
    }

    /**
     * True when no list is loaded or the two-hour lifetime has passed. cdnExpireTime is -1 after
     * resetDDoSTimeout and 0 after clearServiceCDN, and both count as expired.
     */
    public final boolean isCdnExpired() {
        return serviceCdn == null || cdnExpireTime < System.currentTimeMillis();
    }

    /**
     * Tells OkHttp neither to serve the list from its cache nor to store it, so each download
     * reads from the server.
     */
    public final CacheControl buildNoCacheControl() {
        return new CacheControl.Builder().noCache().noStore().build();
    }

    /**
     * Runs on the handler thread. Download events are capped: with cdnDownloadCount at 0 and then
     * 1 the list is fetched, and on the third request the count is reset to 0 and nothing is
     * fetched. Download events then end here, because the SERVICE_FAIL block below does not match
     * them.
     */
    public final void dispatchEvent(EventHandler handler, int event) {
        loadServiceCdnFromCache();
        if (event == GET_SERVER_CDN_AND_SWITCH || event == ONLY_GET_SERVER_CDN) {
            handler.removeMessages(GET_SERVER_CDN_AND_SWITCH);
            if (cdnDownloadCount >= 2) {
                cdnDownloadCount = 0;
                LogUtils.iTag(LOG_TAG, String.format("DDOS getServerCDN download cdn json count >= %d, don't download", 2));
                return;
            }
            if (isCdnExpired()) {
                LogUtils.iTag(LOG_TAG, "DDOS getServerCDN download cdn json");
                cdnDownloadCount++;
                fetchServiceCdn(event == ONLY_GET_SERVER_CDN);
            } else {
                LogUtils.iTag(LOG_TAG, "DDOS getServerCDN no need download cdn json");
                return;
            }
        }

        if (event == SERVICE_FAIL) {
            LogUtils.iTag(LOG_TAG, "DDOS SERVICE_FAIL event");

            // A client that has connected again meanwhile cancels the switch. This early return is
            // outside the try, so no reconnect is posted.
            handler.removeMessages(SERVICE_FAIL);
            if (client != null && client.isConnected()) {
                LogUtils.iTag(LOG_TAG, "DDOS WS is connected, cancel switch");
                return;
            }
            try {
                // On the main server the second failure, or a list with priority 1, moves the
                // connection to the backup server at serverIndex. Example: failure 1 sets
                // backupFailCount to 1 and stays. Failure 2 sets useBackupService and resets the
                // count.
                if (!useBackupService) {
                    LogUtils.iTag(LOG_TAG, "DDOS connection fail, in main service");
                    backupFailCount++;
                    if (backupFailCount >= 2 || (serviceCdn != null && serviceCdn.priority == 1)) {
                        String newUrl = "https://" + serviceCdn.echatServers.get(0);
                        if (EChatCMUtils.isConnectDebug()) {
                            LogUtils.iTag(LOG_TAG, "DDOS connect backup server now, url -> " + newUrl);
                        }
                        useBackupService = true;
                        backupFailCount = 0;
                    }
                } else {
                    // This return sits inside the try, so the finally still closes the client and
                    // posts SWITCH_TO_HANDSHAKE after queuing the download.
                    if (serviceCdn == null) {
                        postEventNow(GET_SERVER_CDN_AND_SWITCH);
                        return;
                    }
                    try {
                        if (EChatCMUtils.isConnectDebug()) {
                            LogUtils.iTag(LOG_TAG, String.format("DDOS connection fail, in %s service and count: %d", serviceCdn.echatServers.get(serverIndex), serverFailCount + 1));
                        }
                    } catch (Exception ignore) {

                    }
                    // On backup servers, c failures move to the next host, and moving past the
                    // last one wraps to index 0. With priority 0 the wrap also returns to the main
                    // server. Example: c=2 and 3 hosts give two failures each on hosts 0, 1 and 2,
                    // then index 0 and the main server.
                    serverFailCount++;
                    if (serverFailCount >= serviceCdn.getC()) {
                        serverFailCount = 0;
                        if (serviceCdn.echatServers != null && serviceCdn.echatServers.size() > 0) {
                            serverIndex++;
                            if (serverIndex >= serviceCdn.echatServers.size()) {
                                serverIndex = 0;
                                LogUtils.iTag(LOG_TAG, String.format("DDOS connection fail, change over, need callback to ui to do something"));

                                if (serviceCdn.priority == 0) {
                                    useBackupService = false;
                                    backupFailCount = 0;
                                }
                            }
                            String newUrl = "https://" + serviceCdn.echatServers.get(serverIndex);
                            LogUtils.iTag(LOG_TAG, String.format("DDOS connection fail, host: %s", newUrl));
                        } else {
                            serverIndex = 0;
                            useBackupService = false;
                            backupFailCount = 0;
                        }
                    } else {
                        try {
                            if (EChatCMUtils.isConnectDebug()) {
                                LogUtils.iTag(LOG_TAG, String.format("DDOS connection fail, keep %s service ", serviceCdn.echatServers.get(serverIndex)));
                            }
                        } catch (Exception ignore) {

                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.eTag(LOG_TAG, "DDOS connection fail", e);
            } finally {
                // Except for the early return above, every SERVICE_FAIL closes the current client
                // and switches in 500 ms. resetAndHandshake then builds the new client from
                // getCurrentServerUrl, which reflects the selection made here.
                if (client != null && (!client.disconnect(500))) {
                    client.abort();
                }

                postEvent(SWITCH_TO_HANDSHAKE, 500);
            }
        }
    }

    @WorkerThread
    public final void fetchServiceCdn(boolean force) {
        if (cdnDownloading) {
            return;
        }
        synchronized (CDN_LOCK) {
            if (cdnDownloading) {
                return;
            }
            cdnDownloading = true;

            if (EChatCMUtils.isConnectDebug()) {
                Log.i(LOG_TAG, String.format("DDOS Res url: %s", getCdnUrl()));
            }

            Request request = new Request.Builder()
                    .url(getCdnUrl())
                    .cacheControl(buildNoCacheControl())
                    .get()
                    .build();
            Call call = httpClient.newCall(request);
            try {
                Response response = call.execute();
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                String json = response.body().string();
                if (EChatCMUtils.isConnectDebug()) {
                    Log.i(LOG_TAG, String.format("DDOS service cdn json: %s", json));
                }
                ServiceCDN cdn = GsonUtils.fromJson(json, ServiceCDN.class);
                if (cdn == null) {
                    LogUtils.iTag(LOG_TAG, "DDOS cdn json is null, 3s to continue download");
                    postEvent(GET_SERVER_CDN_AND_SWITCH, 3000);
                    return;
                }
                serviceCdn = cdn;
                // The list is valid for CDN_CACHE_DURATION_MS, and the disk copy is kept for the
                // same time in seconds (7200).
                cdnExpireTime = System.currentTimeMillis() + CDN_CACHE_DURATION_MS;
                getCdnCache().put(CDN_CACHE_NAME, GsonUtils.toJson(serviceCdn), (int) (CDN_CACHE_DURATION_MS / 1000));

                // A list with priority 1 switches to the backup servers at once: rehandshake and
                // ack timers are dropped and the current client is closed.
                if (serviceCdn != null && serviceCdn.priority == 1) {
                    useBackupService = true;
                    LogUtils.iTag(LOG_TAG, "DDOS need switch other server now");
                    removeRehandshakeEvents();
                    if (client != null && (!client.disconnect(500))) {
                        client.abort();
                    }
                }

                if (!force) {
                    postEventNow(SERVICE_FAIL);
                }
            } catch (Exception e) {
                if (EChatCMUtils.isDebug()) {
                    LogUtils.wTag(LOG_TAG, "Anti DDOS cdn json error, url: " + getCdnUrl(), e);
                }
                postEvent(GET_SERVER_CDN_AND_SWITCH, 3000);
            } finally {
                cdnDownloading = false;
            }
        }
    }

    /**
     * Appends the list's fixed path to the resUrl base. When no base is given, it uses a built-in
     * address.
     */
    public final String getCdnUrl() {
        String url = null;
        if (urlCallback != null) {
            url = urlCallback.resUrl();
        }
        if (!TextUtils.isEmpty(url)) {
            url += "/sdk/dsh/servicecdns.json";
        } else {
            url = "https://sdkres.vendor.example/sdk/dsh/servicecdns.json";
        }
        return url;
    }

    /**
     * Clears every timed connection event except KEEP_CONNECTION_WHAT and ONLY_GET_SERVER_CDN.
     */
    public final void cancelScheduledEvents() {
        handler.removeMessages(ACK_TIMEOUT_WHAT);
        handler.removeMessages(HANDSHAKE_TIMEOUT_WHAT);
        handler.removeMessages(REHANDSHAKE_WHAT);
        handler.removeMessages(HANDSHAKE_FAILED_WHAT);
        handler.removeMessages(SERVICE_FAIL);
        handler.removeMessages(GET_SERVER_CDN_AND_SWITCH);
        handler.removeMessages(SWITCH_TO_HANDSHAKE);
    }

    /**
     * Drops only the ack watchdog and queued rehandshakes, leaving handshake probes and server
     * switching queued.
     */
    public final void removeRehandshakeEvents() {
        handler.removeMessages(ACK_TIMEOUT_WHAT);
        handler.removeMessages(REHANDSHAKE_WHAT);
    }

    public final String getCurrentServerUrl() {
        if (EChatCMUtils.isConnectDebug()) {
            LogUtils.iTag(LOG_TAG, "DDoS Config init  -> " + cdnLoaded + "\n config -> \n" + GsonUtils.toJson(serviceCdn));
        }
        String url = null;
        if (useBackupService) {
            try {
                url = "https://" + serviceCdn.echatServers.get(serverIndex);
            } catch (Exception ignore) {
                if (urlCallback != null) {
                    url = urlCallback.mainUrl();
                }
                if (StringUtils.isEmpty(url)) {
                    url = "https://app.vendor.example";
                }
            }
            if (EChatCMUtils.isConnectDebug()) {
                LogUtils.iTag(LOG_TAG, "websocket url -> " + url);
            }
            return url;
        }
        if (urlCallback != null) {
            url = urlCallback.mainUrl();
        }
        if (StringUtils.isEmpty(url)) {
            url = "https://app.vendor.example";
        }
        if (EChatCMUtils.isConnectDebug()) {
            LogUtils.iTag(LOG_TAG, "websocket url -> " + url);
        }
        return url;
    }

    @WorkerThread
    public void updateDDoSConfigAction() {
        // Queues a list download that does not trigger a server switch afterwards.
        postEventNow(ONLY_GET_SERVER_CDN);
    }

    public void setCdnDownloading(boolean isCdnDownload) {
        synchronized (ConnectManager.class) {
            this.cdnDownloading = isCdnDownload;
            this.cdnDownloading = isCdnDownload;
        }
    }

    public CacheDiskUtils getCdnCache() {
        return CacheDiskUtils.getInstance("echat_service_cdn");
    }

    /**
     * Removes the list from memory and from disk. cdnLoaded stays true, so the disk cache is not
     * read again, and the next failure downloads a new list.
     */
    public void clearServiceCDN() {
        this.serviceCdn = null;
        this.cdnExpireTime = 0;
        getCdnCache().remove(CDN_CACHE_NAME);
        getCdnCache().remove(CDN_CACHE_TIMEOUT_NAME);
    }

    public ConnectManager setDebugIllegal(boolean debugIllegal) {
        this.debugIllegal = debugIllegal;
        return this;
    }

    public String getDataStreamVersion() {
        if (dataStreamFactory == null) {
            return null;
        }

        return dataStreamFactory.getVersion();
    }

    @Deprecated
    public BayeuxClient getClient() {
        if (client != null) {
            return client;
        }
        throw new IllegalStateException("client == null");
    }

    public void printDebug() {
        LogUtils.iTag(LOG_TAG, "------[Websocket Status]------\n" +
                "client: " + client + '\n' +
                "currentNetworkStatus: " + networkStatus + '\n' +
                "currentWebsocketStatus: " + websocketStatus);
    }

    @WorkerThread
    public void resetDDoSTimeout() {
        loadServiceCdnFromCache();
        this.cdnExpireTime = -1;
        getCdnCache().remove(CDN_CACHE_TIMEOUT_NAME);
    }

    @WorkerThread
    public ServiceCDN getServiceCDN() {
        loadServiceCdnFromCache();
        return serviceCdn;
    }

    @WorkerThread
    public String getCurrentHost() {
        return getCurrentServerUrl();
    }

    /**
     * Moves the selection forward by hand, with the same wrap rule as SERVICE_FAIL but no failure
     * counting and no reconnect. From the main server it moves to the backup host at the current
     * serverIndex. A missing list or host list changes nothing.
     */
    public void nextService() {
        loadServiceCdnFromCache();
        if (serviceCdn == null || serviceCdn.echatServers == null) {
            return;
        }
        if (useBackupService) {
            serverIndex++;
            if (serverIndex >= serviceCdn.echatServers.size()) {
                serverIndex = 0;
                if (serviceCdn.priority == 0) {
                    useBackupService = false;
                    backupFailCount = 0;
                }
            }
        } else {
            useBackupService = true;
        }

    }

    @Keep
    public class ServiceCDN {
        // failures allowed on one server before switching to the next
        private int c;
        /**
         * A value of 1 starts on, or switches at once to, the backup hosts. A value of 0 lets the
         * rotation return to the main server after the last host.
         */
        private int priority;
        private String cipher;
        private int transport;
        private List<String> echatServers;

        public int getC() {
            return c;
        }

        public void setC(int c) {
            this.c = c;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public String getCipher() {
            return cipher;
        }

        public void setCipher(String cipher) {
            this.cipher = cipher;
        }

        public int getTransport() {
            return transport;
        }

        public void setTransport(int transport) {
            this.transport = transport;
        }

        public List<String> getEchatServers() {
            return echatServers;
        }

        public void setEchatServers(List<String> echatServers) {
            this.echatServers = echatServers;
        }
    }

}
