/*
 * Connects a native chat connection and the local Room database to a chat web page through
 * JavaScript calls. Unforwarded chat rows are watched as a LiveData count. A positive count posts
 * an event to TimeHandler, and TimeHandler runs forwardChatMessages() only while eventState is 0
 * (idle). That method reads the rows in a transaction on a single background thread, marks them
 * forwarded and sends the JSON to the page. Config rows are forwarded straight from their
 * observer, while other native events arrive through UiMessageUtils ids and are routed to one of
 * two JS entry points. The pageReady and forward flags gate LiveData observation and are reset on
 * every page reload.
 */
package com.landaria.echatsdk.ui.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.room.RoomDatabase;

import com.landaria.echatsdk.connect.ConnectManager.WebsocketStatus;
import com.landaria.echatsdk.connect.IConnectManager;
import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.base.mvp.BasePresenter;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.datalib.entity.ConfigMessage;
import com.landaria.echatsdk.sdk.pro.ChatConnector;
import com.landaria.echatsdk.sdk.pro.DebugFlags;
import com.landaria.echatsdk.sdk.pro.ForwardChatStatusUseCase;
import com.landaria.echatsdk.sdk.pro.StringConcatUtils;
import com.landaria.echatsdk.ui.common.ChatJavaScriptBridge;
import com.landaria.echatsdk.utils.privacy.H5ResAutoUpdateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.cometd.bayeux.client.ClientSessionChannel;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 该类负责对话页逻辑处理，会话状态,网络状态请求链路
 * </pre>
 * <pre>
 * 会话表、配置表中未转发的数据通过 LiveData 监听，
 * 以 [forwardChatMessage]/[forwardConfigMessage] 语句转发给JS
 * </pre>
 */
public class ChatPresenter extends BasePresenter<ChatView> implements

        ChatContract.ChatPresenterContract,
        UiMessageUtils.UiMessageCallback,
        IConnectManager.AckCallback {

    /**
     * 调试日志TAG
     */
    public static final String TAG = "EChat_UI";

    public static int nextEventId = 100 + 1;

    /**
     * 转发事件忙碌时的延期时间(毫秒)
     */
    public static final int FORWARD_RETRY_DELAY = 200;

    /**
     * TimeHandler状态:已停止
     */
    public static final int STATE_STOPPED = -1;

    /**
     * TimeHandler
     */
    public ChatPresenter.TimeHandler timeHandler;

    /**
     * 转发会话消息事件
     */
    public static final int EVENT_FORWARD_CHAT_MESSAGE = 100;

    /**
     * Javascript接口类
     */
    public ChatJavaScriptBridge jsBridge;

    /**
     * 界面ready标志
     */
    public boolean pageReady = false;

    /**
     * 会话是否转发标志
     */
    public boolean forwardChatEnabled = true;

    /**
     * 配置是否转发标志
     */
    public boolean forwardConfigEnabled = true;

    /**
     * Web状态请求器
     */
    public final ForwardChatStatusUseCase chatStatusRequester;

    /**
     * 当前执行事件业务状态
     */
    public volatile int eventState = 0;

    /**
     * Created once per presenter and kept for its lifetime, so every sendChatStatus() call goes
     * through the same requester.
     */
    public ChatPresenter() {

        chatStatusRequester = new ForwardChatStatusUseCase();
    }

    /**
     * Runs on the looper passed in, which onBindView sets to the activity's main looper. Both the
     * idle check and the start of each forward therefore happen on the UI thread.
     */
    public class TimeHandler extends Handler {
        public final ChatPresenter presenter;

        public TimeHandler(@NonNull Looper looper) {
            super(looper);
            this.presenter = ChatPresenter.this;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {

            // After cancelPendingEvents() sets the stopped state, any message that is still
            // delivered is dropped here without running.
            if (presenter.eventState == STATE_STOPPED) {
                return;
            }

            int what = msg.what;
            if (what == EVENT_FORWARD_CHAT_MESSAGE) {
                // Clears the same event from the queue so that a burst of database changes
                // collapses into one forward pass, which reads every visible row anyway.
                removeMessages(EVENT_FORWARD_CHAT_MESSAGE);
                // 0 means no forward is running. While forwardChatMessages() holds state 100, the
                // event is re-posted every 200 ms. For example, a trigger at t=0 during a running
                // pass retries at t=200, t=400 and so on until onSuccess, onCancel or onFail
                // resets the state to 0.
                if (presenter.eventState == 0) {
                    presenter.forwardChatMessages();
                } else {
                    if (DebugFlags.isDebugEnabled()) {
                        LogUtils.iTag(TAG, String.format(
                                "[DEBUG] TimeHandler 读取转发消息 forwardChatMessage 延期%d进行", FORWARD_RETRY_DELAY
                        ));
                    }
                    // The retry reuses the same what, so later sendHandlerMessage calls see it
                    // pending and do not queue a second copy.
                    sendEmptyMessageDelayed(what, FORWARD_RETRY_DELAY);
                }
            }
        }
    }

    /**
     * LiveData<Integer>  会话未转发消息监听
     */
    public LiveData<Integer> chatMessageLiveData = null;
    /**
     * Receives the count produced by the DAO's LiveData query. A null or zero count does nothing,
     * and a positive count only schedules the forward; the rows themselves are read later inside
     * forwardChatMessages().
     */
    public final Observer<Integer> chatMessageObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer integer) {

            if (DebugFlags.isDebugEnabled()) {
                LogUtils.iTag(TAG, "[DEBUG] ChatMessage 未转发消息数:" + integer);
            }
            if (integer != null && integer > 0) {
                // Goes through sendHandlerMessage, which skips posting if this event is already
                // queued, so rapid emissions cause at most one pending event.
                sendHandlerMessage(EVENT_FORWARD_CHAT_MESSAGE);
            }
        }
    };

    /**
     * LiveData<List<ConfigMessage>>  配置未转发消息监听
     */
    public LiveData<List<ConfigMessage>> configMessageLiveData = null;
    /**
     * Unlike chat messages, config rows arrive as the full list. They are sent to the page in one
     * call right here, with no handler or busy state involved.
     */
    public final Observer<List<ConfigMessage>> configMessageObserver = new Observer<List<ConfigMessage>>() {
        @Override
        public void onChanged(@Nullable List<ConfigMessage> chatMessages) {
            if (DebugFlags.isDebugEnabled()) {
                LogUtils.iTag(TAG, "[liveData] config message onChanged");
            }
            // A null or empty emission sends nothing, which also covers an emission that contains
            // no rows.
            if (chatMessages != null && chatMessages.size() > 0) {
                HashMap<String, Object> jsMessage = new HashMap<>();
                jsMessage.put("functionName", "forwardConfigMessage");
                jsMessage.put("value", chatMessages);

                List<Long> echatIds = new ArrayList<>();
                for (ConfigMessage chatMessage : chatMessages) {
                    // The ids are collected as Long because the DAO update takes a List<Long>.
                    echatIds.add((long) chatMessage.getEchatId());
                }

                // The rows are marked forwarded (1) before the JS call. The JSON was already built
                // from these in-memory objects, so the update does not change what the page
                // receives.
                EChatCore.getInstance().getDatabase().getConfigMessageDao().updateForwardState(1, echatIds);

                ChatPresenter.this.callJSFunction(GsonUtils.toJson(jsMessage));
            }
        }
    };

    /**
     * 更新H5资源
     *
     */
    public final void updateH5Resources() {

        // The updater is obtained for the current activity, so this needs a bound view.
        H5ResAutoUpdateUtils utils = H5ResAutoUpdateUtils.getInstance(getView().getActivity());
        // A resource check is started only when the updater reports one is due; otherwise nothing
        // happens. All three callbacks only log the result.
        if (utils.isUpdateDue()) {
            utils.checkUpdate(new H5ResAutoUpdateUtils.AutoUpdateCallBack() {
                @Override
                public void ok() {
                    Log.i("EChat_H5", "[UI] res is updated");
                }

                @Override
                public void noUpdate() {
                    Log.i("EChat_H5", "[UI] res is noUpdate");
                }

                @Override
                public void failed() {
                    Log.w("EChat_H5", "[UI] res update is failed");
                }
            });
        }
    }

    /**
     * 暂停相关事件
     *
     */
    public final void cancelPendingEvents() {

        // The stopped state is set first so that a handler message already being dispatched
        // returns early. Removing callbacks with a null token then clears every queued retry and
        // trigger on this handler.
        setEventState(STATE_STOPPED);
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 检测连接状态,未初始化时初始化连接
     *
     */
    public final void checkSdkStatus() {

        // This runs on the same single-thread executor as the forward task, so a connection check
        // never runs alongside a database forward.
        executeInBackground(new ThreadUtils.SimpleTask<Object>() {

            @Override
            public Object doInBackground() throws Throwable {
                // The first call builds and starts the connection. Later calls, such as each
                // onResume, only ask the existing connection to check itself.
                if (!ChatConnector.InstanceHolder.getInstance().isInitialized()) {
                    ChatConnector.InstanceHolder.getInstance().initConnection().connect();
                } else {
                    ChatConnector.InstanceHolder.getInstance().checkConnection();
                }
                return null;
            }

            @Override
            public void onSuccess(Object result) {
            }
        });
    }

    /**
     * 向WEb发送 会话窗口状态
     *
     */
    public final void sendChatStatus() {

        // Nothing is sent until the page has signalled HANDLE_PAGEREADY_OVER. This is because the
        // JS entry point is not there before that, and resetStatus() clears the flag on every
        // reload.
        if (pageReady) {
            chatStatusRequester
                    .queryForwardStatus(
                            EChatCore.getInstance().getVisitorId(),
                            EChatCore.getInstance().getCurrentCompanyId(),
                            new Utils.Consumer<String>() {
                                @Override
                                public void accept(String forwardStatusValue) {
                                    LogUtils.iTag(TAG, StringConcatUtils.concat("chat presenter send chat status: ", forwardStatusValue));
                                    // The status string from the requester is passed to the page
                                    // unchanged, as an already-formed JS message.
                                    ChatPresenter.this.callJSFunction(forwardStatusValue);
                                }
                            }
                    );
        }
    }

    /**
     * 在单线程池中按顺序执行任务
     * One at a time, in the order queued, so a connection check finds the start queued before it
     * under way and leaves it.
     *
     * @param <TH> Generic Type (Task )
     * @param io   需要执行的任务
     */
    public final <TH extends ThreadUtils.Task> void executeInBackground(TH io) {

        // Uses ThreadUtils' single-thread pool at priority 10. Every task submitted through this
        // method, including connection setup, disconnect and chat forwarding, shares that queue.
        ThreadUtils.executeBySingle(io, 10);
    }

    /**
     * 重置状态并重新加载WEB页
     *
     * @param reason 重新加载原因
     */
    public final void reloadWeb(String reason) {

        if (DebugFlags.isDebugEnabled()) {
            Log.i(TAG, "Chat View to reload Web -> " + reason);
        }
        // resetStatus() removes the observers while the LiveData references still exist. Nulling
        // them first would leave the old observers attached and unreachable.
        resetStatus();
        // Dropping the references makes the next register call build new queries with the visitor
        // id and company id current at that time.
        configMessageLiveData = null;
        chatMessageLiveData = null;
        ((ChatActivity) getView().getActivity()).loadChatPage();
    }

    @Override
    public void onBindView() {

        // The handler has to exist before any LiveData emission can call sendHandlerMessage, which
        // uses timeHandler without a null check.
        this.timeHandler = new ChatPresenter.TimeHandler(getView().getActivity().getMainLooper());
        // 添加UI消息监听同步
        UiMessageUtils.getInstance().addListener(this);
        // When the network is connected, the connection is initialised or checked with a handshake
        // on the background queue. Without a network, the connector is asked to handshake and
        // connect.
        if (NetworkUtils.isConnected()) {
            initOrCheckConnection(true);
        } else {
            //检测网络开始重连
            ChatConnector.InstanceHolder.getInstance().updateHandshakeAndConnect(true);
        }
        // JavaScript接口类初始化
        jsBridge = new ChatJavaScriptBridge(getView().getActivity(), getView().getAgentWeb());
        // The bridge is tied to the activity lifecycle here, and onDestroy removes it again.
        getView().getActivity().getLifecycle().addObserver(jsBridge);
        // 添加JavaScript对象
        getView().getAgentWeb().getJsInterfaceHolder().addJavaObject("EchatJsBridge", jsBridge);
        // 添加消息回执监听
        ChatConnector.InstanceHolder.getInstance().setAckCallback(this);
        // 检查更新H5资源
        updateH5Resources();
    }

    /**
     * Serialises connection work with the rest of the presenter's background tasks. withHandshake
     * is only used when the connector is not yet initialised.
     */
    @Override
    public void initOrCheckConnection(boolean withHandshake) {

        executeInBackground(new ThreadUtils.Task<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                if (!ChatConnector.InstanceHolder.getInstance().isInitialized()) {
                    ChatConnector.InstanceHolder.getInstance().initConnection().connectWithHandshake(withHandshake);
                } else {
                    ChatConnector.InstanceHolder.getInstance().checkConnection();
                }

                return null;
            }

            @Override
            public void onSuccess(Object result) {
                LogUtils.iTag(TAG, "init or check run successful");
            }

            @Override
            public void onCancel() {
                LogUtils.iTag(TAG, "init or check run cancel");
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.eTag(TAG, "init or check run fail", t);
            }
        });
    }

    @SuppressWarnings("all")
    @Override
    public void handleWebsocketStatus(int status) {

        //socket通道正常,并完成握手回调
        if (status == WebsocketStatus.NORMAL_NATIVE_READY) {
            // Only NORMAL_NATIVE_READY reaches the page, as networkStatus with isConnected set to
            // 2. The other statuses are only logged.
            LogUtils.iTag(TAG, "Websocket status: NORMAL_NATIVE_READY");
            try {
                JSONObject object = new JSONObject();
                object.putOpt("isConnected", 2);
                // The JSON object is built on the calling thread, but the WebView call is posted
                // to the UI thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ChatPresenter.this.callEChatjs("networkStatus", object);
                    }
                });
            } catch (JSONException ignored) {
            }
        }
        if (status == WebsocketStatus.NO_OR_END) {
            LogUtils.iTag(TAG, "Websocket status: NO_OR_END");
        }
        if (status == WebsocketStatus.NORMAL) {
            LogUtils.iTag(TAG, "Websocket status: NORMAL");
        }
        if (status == WebsocketStatus.HANDSHAKING) {
            LogUtils.iTag(TAG, "Websocket status: HANDSHAKING");
        }
        if (status == WebsocketStatus.TRY_TO_LIMIT) {
            LogUtils.iTag(TAG, "Websocket status: TRY_TO_LIMIT");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // jsBridge is null until onBindView has run, so an early result is ignored.
        if (jsBridge != null) {
            jsBridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Pending forward events are stopped before the view is detached so that no queued trigger
        // reaches a destroyed page.
        cancelPendingEvents();
        getView().getActivity().getLifecycle().removeObserver(jsBridge);

        UiMessageUtils.getInstance().removeListener(this);

        // The shared connection is closed only when getActivityCount() reports zero chat
        // activities. Otherwise another chat screen keeps using it.
        if (((ChatActivity) getView().getActivity()).getActivityCount() == 0) {

            executeInBackground(new ThreadUtils.SimpleTask<Object>() {

                @Override
                public Object doInBackground() throws Throwable {
                    // Disconnect is queued behind any forward or connection task already on the
                    // single-thread pool.
                    ChatConnector.InstanceHolder.getInstance().disconnect();
                    return null;
                }

                @Override
                public void onSuccess(Object result) {

                }
            });
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Removing the ack callback means acks that arrive while paused are not passed to this
        // presenter. onResume sets it again.
        ChatConnector.InstanceHolder.getInstance().setAckCallback((IConnectManager.AckCallback) null);
        // LiveData observation stops while paused. Rows that are still unforwarded are picked up
        // by the next forward pass after resume.
        unregisterChatMessageLive();
        unregisterConfigMessageLive();
    }

    @Override
    public void onResume() {

        super.onResume();

        //注册消息回执监听
        ChatConnector.InstanceHolder.getInstance().setAckCallback(this);

        // When H5 resources were updated, the page is reloaded instead. That resets pageReady, so
        // forwarding waits for the new page's ready message.
        if (EChatCore.getInstance().isH5ResUpdated()) {
            reloadWeb("强制更新H5");
        } else {
            // Status is sent and observers registered on each resume, but only if the page is
            // already ready.
            sendChatStatus();

            registerChatMessageLive();

            registerConfigMessageLive();
        }

        //检测SDK服务端状态
        checkSdkStatus();
    }

    @Override
    public void handleMessage(@NonNull UiMessageUtils.UiMessage localMessage) {

        // Dispatches on the UiMessageUtils id. Each branch casts getObject() to the type that id
        // is expected to carry.
        int what = localMessage.getId();
        //更新VisitorId
        if (what == EChatConstants.HANDLE_MESSAGE_UPDATE_VISITORID) {
            // A visitor id change rebuilds the LiveData queries and reloads the page, so
            // forwarding switches to the new visitor's rows.
            reloadWeb("visitorId 发生变更");
        }
        //页面就绪
        else if (what == EChatConstants.HANDLE_PAGEREADY_OVER) {

            // The flag is set before registering, because both register methods observe only when
            // pageReady is true.
            pageReady = true;

            registerConfigMessageLive();

            registerChatMessageLive();
        } else if (what == EChatConstants.HANDLE_SEND_MESSAGE_CALLBACK) {
            //调用JS发消息回执
            try {
                // Send callbacks already carry a full JS message string. Any exception, such as a
                // bad cast, is logged and not rethrown.
                callJSFunction((String) localMessage.getObject());
            } catch (Exception e) {
                LogUtils.eTag(TAG, e);
            }
        }
        //更新发送转发标志
        else if (what == EChatConstants.HANDLE_FORWARD_CHAT_MESSAGE) {
            // The object carries the new flag as a Boolean. Turning it off stops chat observation,
            // and turning it on registers again, which still needs pageReady.
            forwardChatEnabled = (boolean) localMessage.getObject();
            if (forwardChatEnabled) {
                registerChatMessageLive();
            } else {
                unregisterChatMessageLive();
            }
        } else if (what == EChatConstants.HANDLE_FORWARD_CONFIG_MESSAGE) {
            // Works the same way as the chat flag, but for the config LiveData.
            forwardConfigEnabled = (boolean) localMessage.getObject();
            if (forwardConfigEnabled) {
                registerConfigMessageLive();
            } else {
                unregisterConfigMessageLive();
            }
        } else if (what == EChatConstants.HANDLE_UPLOAD_SERVICE_MESSAGE) {
            try {
                callJSFunction((String) localMessage.getObject());
            } catch (Exception e) {
                LogUtils.eTag(TAG, e);
            }
        } else if (what == EChatConstants.HANDLE_DOWNLOAD_SERVICE_MESSAGE) {
            try {
                // Download-service messages go to the callEchatJs entry point, while
                // upload-service messages above go to callEchatJsConnect.
                callEChatjs((String) localMessage.getObject());
            } catch (Exception e) {
                LogUtils.eTag(TAG, e);
            }
        }
        //转发ChatMessage源
        else if (what == EChatConstants.HANDLE_CHAT_MESSAGE_ONLY_FORWARD) {
            // A null object sends nothing. This path forwards one message without touching the
            // database forward state.
            if (localMessage.getObject() != null) {
                ChatMessage temp = (ChatMessage) localMessage.getObject();
                // ONLY_FORWARD messages for a company other than the current one are dropped.
                // MUST_FORWARD below skips this company check.
                if (temp.getCompanyId().intValue() != EChatCore.getInstance().getCurrentCompanyId()) {
                    if (DebugFlags.isLogEnabled()) {
                        Log.i(TAG, "the message is not belong current company");
                    }
                    return;
                }
                HashMap<String, Object> jsMessage = new HashMap<>();
                jsMessage.put("functionName", "forwardChatMessage");
                // Wrapped in a one-element list so the page receives the same forwardChatMessage
                // shape as a batch from forwardChatMessages().
                jsMessage.put("value", Arrays.asList(temp));

                callJSFunction(GsonUtils.toJson(jsMessage));
            }
        } else if (what == EChatConstants.HANDLE_CHAT_MESSAGE_MUST_FORWARD) {
            if (localMessage.getObject() != null) {
                ChatMessage temp = (ChatMessage) localMessage.getObject();
                HashMap<String, Object> jsMessage = new HashMap<>();
                jsMessage.put("functionName", "forwardChatMessage");
                jsMessage.put("value", Arrays.asList(temp));
                callJSFunction(GsonUtils.toJson(jsMessage));
            }
        }
        //转发ConfigMessage源
        else if (what == EChatConstants.HANDLE_CONFIG_MESSAGE_MUST_FORWARD) {
            if (localMessage.getObject() != null) {
                // Config messages are sent on their own, with no company filter and no change to
                // their forwarded state.
                ConfigMessage temp = (ConfigMessage) localMessage.getObject();
                HashMap<String, Object> jsMessage = new HashMap<>();
                jsMessage.put("functionName", "forwardConfigMessage");
                jsMessage.put("value", Arrays.asList(temp));
                callJSFunction(GsonUtils.toJson(jsMessage));
            }
        } else if (what == EChatConstants.HANDLE_CONFIG_MESSAGE_ONLY_FORWARD) {
            // Unlike MUST_FORWARD, this branch does not check getObject() for null before wrapping
            // it.
            ConfigMessage temp = (ConfigMessage) localMessage.getObject();
            HashMap<String, Object> jsMessage = new HashMap<>();
            jsMessage.put("functionName", "forwardConfigMessage");
            jsMessage.put("value", Arrays.asList(temp));
            callJSFunction(GsonUtils.toJson(jsMessage));
        } else if (what == EChatConstants.HANDLE_FORWARD_TO_ECHATJS_CONNECT) {

            // Both the connect and the plain forward ids pass the string unchanged to
            // callEchatJsConnect.
            callJSFunction((String) localMessage.getObject());
        } else if (what == EChatConstants.HANDLE_FORWARD_TO_ECHATJS) {

            callJSFunction((String) localMessage.getObject());
        } else if (what == EChatConstants.HANDLE_SDK_CONFIG_ILLEGAL) {

            if (DebugFlags.isLogEnabled()) {
                Log.i(TAG, "sdk config illegal");
            }
            // A non-string or null payload still shows a toast, with empty text.
            if (localMessage.getObject() != null && localMessage.getObject() instanceof String) {
                getView().showToast((String) localMessage.getObject());
            } else {
                getView().showToast("");
            }
        }
    }

    /**
     * <pre>
     * 发送消息队列执行WEB函数
     * </pre>
     *
     * @param functionName 调用WEB函数函数名(String)
     * @param object       调用WEB函数参数(Object)
     */
    @Override
    public void callEChatjs(String functionName, Object object) {

        // Builds {functionName, value} for the callEchatJs entry point. value is left out when
        // object is null, and any JSON or WebView exception is swallowed.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionName", functionName);
            if (object != null) {
                jsonObject.put("value", object);
            }
            // Without an AgentWeb the call is dropped.
            if (getView().getAgentWeb() != null) {
                getView().getAgentWeb().getJsAccessEntrace().quickCallJs("callEchatJs", jsonObject.toString());
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * <pre>
     * 执行WEB函数
     * </pre>
     *
     * @param message 调用WEB函数参数(String)
     */
    @Override
    public void callEChatjs(String message) {

        // Sends a preformatted message string to callEchatJs. This is the raw counterpart of the
        // two-argument overload.
        if (getView().getAgentWeb() != null) {
            getView().getAgentWeb().getJsAccessEntrace().quickCallJs("callEchatJs", message);
        }
    }

    /**
     * <pre>
     * 发送消息队列执行WEB函数
     * </pre>
     *
     * @param functionName 调用WEB函数函数名(String)
     * @param object       调用WEB函数参数(Object)
     */
    @Override
    public void callJSFunction(String functionName, Object object) {

        // Same shape as callEChatjs, but addressed to the callEchatJsConnect entry point, which
        // most forwards in this class use.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionName", functionName);

            if (object != null) {
                jsonObject.put("value", object);
            }
            if (getView().getAgentWeb() != null) {
                getView().getAgentWeb().getJsAccessEntrace().quickCallJs("callEchatJsConnect", jsonObject.toString());
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void callJSFunction(String message) {

        // Used by nearly every forward path, taking messages already serialised with Gson.
        if (getView().getAgentWeb() != null) {
            getView().getAgentWeb().getJsAccessEntrace().quickCallJs("callEchatJsConnect", message);
        }
    }

    /**
     * <pre>
     * 重置WEB页面的相关执行状态
     * </pre>
     * <p>
     * 1、暂停转发数据源（LiveData动态监听会话表，配置表)
     * 2、重置相关标记(pageReady,forwardChatEnabled,forwardConfigEnabled)
     *
     */
    @Override
    public void resetStatus() {

        if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag(TAG, "[DEBUG] 重置对话窗口 数据交互状态");
        }
        // Announces the reset to UiMessageUtils listeners before the local observers are removed.
        UiMessageUtils.getInstance().send(EChatConstants.HANDLE_RESET_PAGE);
        unregisterConfigMessageLive();
        unregisterChatMessageLive();
        // Cleared so that nothing is forwarded or sent as status until the reloaded page reports
        // ready again.
        pageReady = false;
        // Both forward flags go back to enabled, so a new page forwards everything unless it turns
        // forwarding off again.
        forwardConfigEnabled = true;
        forwardChatEnabled = true;
    }

    /**
     * 读取未转发的会话消息转发给WEB页，并标记为已转发
     *
     */
    public final void forwardChatMessages() {

        // The busy state is set on the UI thread before the task is queued, so any handler trigger
        // in the meantime is deferred by 200 ms instead of starting a second pass.
        setEventState(EVENT_FORWARD_CHAT_MESSAGE);

        executeInBackground(new ThreadUtils.Task<String>() {

            @SuppressWarnings("all")
            @Override
            public String doInBackground() throws Throwable {
                // The read and the forwarded-state update run in one Room transaction, so no row
                // can be marked without being in the JSON that is returned.
                return ((RoomDatabase) EChatCore.getInstance().getDatabase()).runInTransaction(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        // Reads every visible message for the current visitor and company in
                        // ascending order, including rows already forwarded, so the page gets the
                        // full list each time.
                        List<ChatMessage> chatMessages = EChatCore.getInstance().getDatabase().getChatMessageDao()
                                .getVisibleMessagesAsc(EChatCore.getInstance().getVisitorId(),
                                        EChatCore.getInstance().getCurrentCompanyId());

                        if (chatMessages.size() > 0) {
                            HashMap<String, Object> jsMessage = new HashMap<>();
                            jsMessage.put("functionName", "forwardChatMessage");
                            jsMessage.put("value", chatMessages);

                            // Serialised before the update. For example, with 5 visible rows of
                            // which 2 have isForward 0, the JSON holds all 5 rows and only those 2
                            // ids are set to 1.
                            String jsData = GsonUtils.toJson(jsMessage);

                            List<Long> echatIds = new ArrayList<>();

                            for (ChatMessage message : chatMessages) {
                                if (message.getIsForward() == 0) {
                                    echatIds.add((long) message.getEchatId());
                                }
                            }
                            EChatCore.getInstance().getDatabase().getChatMessageDao().updateForwardStatus(1, echatIds);
                            return jsData;
                        }
                        // No visible rows gives null, and onSuccess treats that as nothing to
                        // send.
                        return null;
                    }
                });
            }

            @Override
            public void onSuccess(String result) {

                // The JS call runs in onSuccess, on the UI thread, after the transaction has
                // committed.
                if (!TextUtils.isEmpty(result)) {
                    ChatPresenter.this.callJSFunction(result);
                }
                // Every outcome (success, cancel and failure) returns to idle so that deferred
                // handler events can run the next pass.
                setEventState(0);
            }

            @Override
            public void onCancel() {
                setEventState(0);
            }

            @Override
            public void onFail(Throwable t) {
                setEventState(0);
                LogUtils.eTag(TAG, "livedata forwardChatMessages error", t);
            }
        });
    }

    /**
     * TimeHandler状态变更锁，防止重复执行
     *
     * @param state State( 0,-1,100)
     */
    public final void setEventState(int state) {

        // The synchronized write on the presenter, with the volatile field, makes the new state
        // visible to the handler thread.
        synchronized (this) {
            this.eventState = state;
        }
    }

    /**
     * <pre>
     * TimeHandler发送消息带延期
     * </pre>
     *
     * @param message     TimeHandler消息执行函数
     * @param obj         执行函数参数
     * @param delayMillis 延期时间
     */
    public final void sendHandlerMessage(int message, Object obj, long delayMillis) {

        // Posts only if no message with this what is pending, which gives at most one queued
        // forward event. The handler removes it when it starts, so a trigger during a pass can
        // queue again.
        if (!timeHandler.hasMessages(message)) {
            if (obj != null) {
                Message mMessage = Message.obtain();
                mMessage.what = message;
                mMessage.obj = obj;
                // A delay of 0 sends immediately, and any other value schedules it. An object,
                // when given, travels in Message.obj.
                if (delayMillis == 0) {
                    timeHandler.sendMessage(mMessage);
                } else {
                    timeHandler.sendMessageDelayed(mMessage, delayMillis);
                }
            } else {
                if (delayMillis == 0) {
                    timeHandler.sendEmptyMessage(message);
                } else {
                    timeHandler.sendEmptyMessageDelayed(message, delayMillis);
                }
            }
        } else {
            LogUtils.iTag(TAG, "this event is running  -  " + message);
        }
    }

    /**
     * <pre>
     *  TimeHandler发送消息带延期
     * </pre>
     *
     * @param message     TimeHandler消息执行函数
     * @param delayMillis 延期时间
     */
    public final void sendHandlerMessage(int message, long delayMillis) {

        // No payload, custom delay.
        sendHandlerMessage(message, null, delayMillis);
    }

    /**
     * <pre>
     *  TimeHandler发送消息
     * </pre>
     *
     * @param message TimeHandler消息执行函数
     */
    public final void sendHandlerMessage(int message) {

        // No payload and no delay, as used by the chat LiveData observer.
        sendHandlerMessage(message, null, 0);
    }

    /**
     * 监听shopAction标签消息的点击事件
     *
     */
    @Override
    public void shopActionClick() {

        // Builds an openUrl request for the ChatModel logo URL and hands it to the bridge's native
        // handler, as if the page had sent it.
        JSONObject sendObj = new JSONObject();
        JSONObject value = new JSONObject();

        try {
            sendObj.putOpt("functionName", "openUrl");
            value.putOpt("url", getModel(ChatModel.class).getLogoUrl());
            value.putOpt("openType", "default");
            value.putOpt("registerBridge", 7);
            value.putOpt("isCanOtherHandle", 1);

            sendObj.putOpt("value", value);
        } catch (JSONException ignored) {

        }
        // Uses jsBridge without a null check, so this needs onBindView to have run.
        jsBridge.callEchatNative(sendObj.toString());
    }

    /**
     * 注册Livedata,每次未转发的数据全部下发
     *
     */
    public final void registerChatMessageLive() {
        //防止重复注册
        if (chatMessageLiveData == null && !TextUtils.isEmpty(EChatCore.getInstance().getVisitorId())) {
            // The query is built only once per visitor and company, until reloadWeb clears it.
            // With an empty visitor id nothing is built and nothing is observed.
            if (DebugFlags.isDebugEnabled()) {
                LogUtils.iTag(TAG, String.format("[DEBUG] registerChatMessageLive init,visitorId:%s, companyId: %d",
                        EChatCore.getInstance().getVisitorId(),
                        EChatCore.getInstance().getCurrentCompanyId()));
            }
            chatMessageLiveData = EChatCore.getInstance().getDatabase().getChatMessageDao()
                    .countVisibleMessagesLiveData(EChatCore.getInstance().getVisitorId(),
                            EChatCore.getInstance().getCurrentCompanyId());
        }
        // Observation starts only when forwarding is enabled and the page is ready. It is tied to
        // the activity, so LiveData stops delivering when the activity is no longer active.
        if (chatMessageLiveData != null && forwardChatEnabled && pageReady) {
            if (DebugFlags.isDebugEnabled()) {
                Log.i(TAG, "[LiveData] 注册messages表数据 转发数据变动 监听");
            }
            chatMessageLiveData.observe(getView().getActivity(), chatMessageObserver);
        }
    }

    /**
     * 注册Livedata,每次未转发的数据全部下发
     *
     */
    public final void registerConfigMessageLive() {
        //防止重复注册
        if (configMessageLiveData == null && !TextUtils.isEmpty(EChatCore.getInstance().getVisitorId())) {
            // Works like the chat registration, but uses the DAO's not-forwarded config query,
            // which emits the rows themselves rather than a count.
            if (DebugFlags.isDebugEnabled()) {
                LogUtils.iTag(TAG, String.format("[DEBUG] registerConfigMessageLive init,visitorId:%s, companyId: %d",
                        EChatCore.getInstance().getVisitorId(),
                        EChatCore.getInstance().getCurrentCompanyId()));
            }
            configMessageLiveData = EChatCore.getInstance().getDatabase().getConfigMessageDao()
                    .observeNotForwarded(EChatCore.getInstance().getVisitorId(),
                            EChatCore.getInstance().getCurrentCompanyId());
        }

        // This is the same gate as for chat messages, using the config forward flag.
        if (configMessageLiveData != null && forwardConfigEnabled && pageReady) {
            if (DebugFlags.isDebugEnabled()) {
                Log.i(TAG, "[LiveData] 注册configs表数据 转发数据变动 监听");
            }
            configMessageLiveData.observe(getView().getActivity(), configMessageObserver);
        }
    }

    /**
     * 暂停Livedata
     *
     */
    public final void unregisterChatMessageLive() {

        if (DebugFlags.isDebugEnabled()) {
            Log.i(TAG, "[LiveData] 取消注册messages表数据 转发数据变动 监听");
        }
        // Only the observer is removed. The LiveData reference is kept so that the next register
        // call reuses the same query.
        if (chatMessageLiveData != null) {
            chatMessageLiveData.removeObserver(chatMessageObserver);
        }
    }

    /**
     * 暂停Livedata
     *
     */
    public final void unregisterConfigMessageLive() {

        if (DebugFlags.isDebugEnabled()) {
            Log.i(TAG, "[LiveData] 取消注册configs表数据 转发数据变动 监听");
        }
        // The reference is kept here for reuse, the same as on the chat side.
        if (configMessageLiveData != null) {
            configMessageLiveData.removeObserver(configMessageObserver);
        }
    }

    @Override
    public void onMessage(ClientSessionChannel channel, org.cometd.bayeux.Message message) {

        // Wraps each CometD ack in an ackChangeStatus call whose value is the message serialised
        // by Gson, and sends it to callEchatJsConnect.
        HashMap<String, Object> jsMessage = new HashMap<>();
        jsMessage.put("functionName", "ackChangeStatus");
        jsMessage.put("value", message);

        callJSFunction(GsonUtils.toJson(jsMessage));
    }

}
