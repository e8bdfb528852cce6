/*
 * Hosts the chat web page inside a ChatView. The static launch methods pack the company id, launch
 * source, optional parameter configs, a debug URL and the init config into an Intent, and initData
 * unpacks them. doBusiness waits for OnePacesInitializer.initAsync to finish before it hands the
 * parameters to EChatCore, loads the page URL, attaches ChatPresenter and schedules a one-time
 * database cleanup. Network and websocket status changes are forwarded to the page's JavaScript
 * through callEChatjs. The static lifecycleState is written only by the most recently created
 * instance, which ownerHash tracks.
 */
package com.landaria.echatsdk.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.room.RoomDatabase;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.connect.IConnectManager;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.core.OnePaces;
import com.landaria.echatsdk.core.activity.CommonActivity;
import com.landaria.echatsdk.core.activity.CommonActivityTitleView;
import com.landaria.echatsdk.core.model.ChatParamConfig;
import com.landaria.echatsdk.core.model.ExtraParamConfig;
import com.blankj.utilcode.util.AppUtils;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ThrowableUtils;
import com.landaria.echatsdk.core.utils.UrlUtils;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.logs.LogManager;
import com.landaria.echatsdk.logs.db.LogAction;
import com.landaria.echatsdk.logs.pub.LogContent;
import com.landaria.echatsdk.sdk.pro.ChatConnector;
import com.landaria.echatsdk.sdk.pro.ChatMessageDao;
import com.landaria.echatsdk.sdk.pro.ChatRoamManager;
import com.landaria.echatsdk.sdk.pro.ConfigMissingWarning;
import com.landaria.echatsdk.sdk.pro.ConversationInfo;
import com.landaria.echatsdk.sdk.pro.DebugFlags;
import com.landaria.echatsdk.sdk.pro.EChatTitleView;
import com.landaria.echatsdk.sdk.pro.ForwardChatStatusUseCase;
import com.landaria.echatsdk.sdk.pro.NotificationPermissionRequester;
import com.landaria.echatsdk.sdk.pro.OnePacesInitializer;
import com.landaria.echatsdk.sdk.pro.ServiceBooter;
import com.landaria.echatsdk.sdk.pro.StringConcatUtils;
import com.landaria.echatsdk.utils.privacy.H5ResAutoUpdateUtils;
import com.landaria.echatsdk.utils.pub.EChatCustoms;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the lifecycle callbacks, this class answers ConversationInfo queries (company id, flags,
 * mode), listens for network connectivity changes and receives websocket status codes from
 * ChatConnector.
 */
public class ChatActivity extends CommonActivity implements ConversationInfo, NetworkUtils.OnNetworkStatusChangedListener, IConnectManager.WebsocketStatusCallback {
    public final static String logTag = "EChat_UI";

    /**
     * These are distinct bit values, but setLifecycleState stores exactly one of them rather than
     * OR-ing them. There is no resumed value, because onResume also writes STATE_STARTED.
     */
    public final static int STATE_CREATED = 0x01;
    public final static int STATE_STARTED = 0x02;
    public final static int STATE_PAUSED = 0x04;
    public final static int STATE_STOPPED = 0x08;
    public final static int STATE_DESTROYED = 0x10;
    /**
     * Static, so it is shared by every instance. It reads 0 until an owner instance runs onCreate.
     */
    public static int lifecycleState = 0;
    public OnePaces.Config initConfig;

    // The chat page may use every bridge function and JS feature (see getFlags).
    public final int placeholderCode = ~0;

    /**
     * Holds the hashCode of the instance that last ran onCreate. A newer ChatActivity therefore
     * takes over lifecycleState, and an older instance that is still stopping cannot overwrite it.
     */
    public volatile static int ownerHash = 0;

    /**
     * Read by onPrepareOptionsMenu to show or hide the close action.
     */
    public boolean closeVisible = true;


    public ExtraParamConfig extraParamConfig;
    public ChatParamConfig paramConfig;
    public ChatView chatView;
    /**
     * Set only through launchWithDebugUrl. When non-empty, it replaces the local index page URL in
     * loadChatPage.
     */
    public String debugUrl;

    /**
     * Shows its exit dialog in doBusiness only when EChatCore is not initialized and the host app
     * is debuggable.
     */
    public ConfigMissingWarning chatFlowHelper = new ConfigMissingWarning();


    /**
     * Read from the launch extras and overwritten by onNewIntent. It is 0 when the intent carried
     * no company id, for example from launchWithDebugUrl.
     */
    public long companyId;
    public int launchFrom;

    public NotificationPermissionRequester postNotificationHelper = new NotificationPermissionRequester();

    public ChatActivity() {
    }

    /**
     * A Context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK is
     * added. Null configs are left out of the intent, so initData reads them back as null. The
     * extra keys must match the ones initData and onNewIntent read.
     */
    public static void launch(Context context, long companyId, int chatLaunchFrom, @Nullable ChatParamConfig paramConfig, @Nullable ExtraParamConfig extraParamConfig) {
        Intent intent = new Intent();
        intent.setClass(context, ChatActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Adds the SDK init configuration to the intent; initData later reads the parcelable
        // stored under echat_init_config.
        ServiceBooter.putInitConfig(intent);

        intent.putExtra("activity_extra_companyid", companyId);
        intent.putExtra("activity_extra_intent_from", chatLaunchFrom);

        if (paramConfig != null) {
            intent.putExtra("activity_extra_chatparam", paramConfig);
        }

        if (extraParamConfig != null) {
            intent.putExtra("activity_extra_extraparam", extraParamConfig);
        }

        context.startActivity(intent);
    }

    /**
     * Sends no company id or launch source, so initData reads 0 for both. An empty debugUrl is not
     * stored, and the normal local page is loaded instead.
     */
    public static void launchWithDebugUrl(Context context, String debugUrl) {
        Intent intent = new Intent();
        intent.setClass(context, ChatActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        ServiceBooter.putInitConfig(intent);

        if (!TextUtils.isEmpty(debugUrl)) {
            intent.putExtra("activity_extra_debugurl", debugUrl);
        }

        context.startActivity(intent);
    }

    /**
     * Called first in onCreate, so the setLifecycleState call that follows passes its owner check.
     */
    public final synchronized void recordOwner() {
        ownerHash = hashCode();
    }

    /**
     * Writes are dropped unless this instance is the current owner. Example: A is created (owner
     * A), then B is created (owner B). When A later runs onStop, lifecycleState stays at B's
     * value.
     */
    public final void setLifecycleState(int stat) {
        if (ownerHash == hashCode()) {
            lifecycleState = stat;
        }
    }

    /**
     * Clears the unread count and last message row id held by ForwardChatStatusUseCase. It runs
     * before every page load, both the first one and the loads from onNewIntent.
     */
    public final void resetSharedState() {
        ForwardChatStatusUseCase.setUnreadCount(0);
        ForwardChatStatusUseCase.lastMessageRowId = 0;
    }

    public String getTAG() {
        return logTag;
    }

    public boolean isLifecycleDebug() {
        return true;
    }

    public int bindTitleRes() {
        return R.string.title_chat;
    }

    public boolean isSupportScroll() {
        return false;
    }

    /**
     * A resource id of -1 makes this fall back to bindTitle text. If that text is also empty, null
     * is returned and no title view is built. With bindTitleRes as written here, the resource
     * branch is taken.
     */
    @Override
    public CommonActivityTitleView bindTitleView() {
        int resId = bindTitleRes();
        CommonActivityTitleView ret = null;
        if (resId != -1) {
            ret = new EChatTitleView(this, resId, isSupportScroll());
        } else {
            CharSequence chars = bindTitle();
            if (!TextUtils.isEmpty(chars)) {
                ret = new EChatTitleView(this, chars, isSupportScroll());
            }
        }
        return ret;
    }

    @Override
    public int bindLayout() {
        return R.layout.echat_chat_content;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        recordOwner();
        setLifecycleState(STATE_CREATED);

        super.onCreate(savedInstanceState);
        // The screen orientation comes from the core's configured screen type.
        setRequestedOrientation(EChatCore.getInstance().getScreenType());

        // The notification permission is requested only when EChatCustoms enables it.
        if (EChatCustoms.isEnablePostNotification()) {
            // 发送通知权限
            postNotificationHelper.requestPostNotificationPermission(this);
        }

        LogManager.getInstance().collectLog(LogAction.CHAT_UI_LIFE, new LogContent("onCreate"));
    }

    /**
     * 初始化数据
     *
     * @param bundle 上一个界面传递的数据
     */
    @Override
    public void initData(@Nullable Bundle bundle) {
        super.initData(bundle);
        // With a null bundle, every field keeps its default: 0 for the ids and null for the
        // configs and the debug URL.
        if (bundle != null) {
            debugUrl = bundle.getString("activity_extra_debugurl", null);
            companyId = bundle.getLong("activity_extra_companyid");
            launchFrom = bundle.getInt("activity_extra_intent_from");
            // A parcelable that cannot be read leaves initConfig null instead of crashing the
            // activity.
            try {
                initConfig = bundle.getParcelable("echat_init_config");
            } catch (Exception ignored) {
            }

            // Both reads share one try block, so if paramConfig throws, extraParamConfig is never
            // read and stays null.
            try {
                paramConfig = bundle.getParcelable("activity_extra_chatparam");
                extraParamConfig = bundle.getParcelable("activity_extra_extraparam");
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState, @Nullable View contentView) {
        super.initView(savedInstanceState, contentView);
        chatView = new ChatView(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void doBusiness() {
        super.doBusiness();
        // Both listeners registered here are removed again in onDestroy.
        NetworkUtils.registerNetworkStatusChangedListener(this);
        ChatConnector.InstanceHolder.getInstance().addStatusCallback(this);

        // All chat setup waits for the core initialization callback. Parameters and the company id
        // are pushed into EChatCore before loadChatPage and the background fix, because both read
        // that state back.
        OnePacesInitializer.initAsync(getApplication(), initConfig, new Runnable() {
            @Override
            public void run() {
                if (EChatSDK.isDebug()) {
                    LogUtils.iTag(logTag, "[兼容Flutter] 延迟完成Chat的业务处理");
                }

                EChatCore.getInstance().setChatParams(paramConfig);
                EChatCore.getInstance().setExtraParams(extraParamConfig);

                if (DebugFlags.isDebugEnabled()) {
                    LogUtils.iTag(logTag, "initData: " + GsonUtils.toJson(paramConfig));
                }

                if (DebugFlags.logVerbose) {
                    LogUtils.iTag(logTag, "initData: " + GsonUtils.toJson(extraParamConfig));
                }

                EChatCore.getInstance().setCurrentCompanyId(companyId);

                final Activity act = ChatActivity.this;
                // Skips loading the page and stopping the core service when the activity is
                // already closing by the time initialization completes.
                if (!act.isFinishing()) {
                    EChatCore.getInstance().stopService(ChatActivity.this);
                    loadChatPage();
                }

                // Roaming messages are synced here only when the ChatConnector back end already
                // reports ready.
                if (ChatConnector.InstanceHolder.getInstance().isBackEndReady()) {
                    // 同步漫游消息
                    ChatRoamManager.getInstance().requestTouchSync();
                }

                runFixInBackground();

                // The presenter is attached only after the page starts loading. Callers that look
                // it up catch the failure logged as "getPresenter error", since the presenter may
                // not be attached yet.
                chatView.addPresenter(new ChatPresenter());

                // The warning dialog appears only for debuggable host apps that reached this point
                // without an initialized core.
                if (!EChatCore.getInstance().isInitialized() && AppUtils.isAppDebug()) {
                    chatFlowHelper.showExitDialog(act);
                }
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogManager.getInstance().collectLog(LogAction.CHAT_UI_LIFE, new LogContent("onNewIntent"));

        if (intent != null) {
            // Stores the new intent so that later getIntent calls see it, not the one that first
            // started the activity.
            setIntent(intent);
            Bundle bundle = intent.getExtras();
            // Only the company id and launch source are re-read. paramConfig, extraParamConfig and
            // debugUrl keep their earlier values. The title is cleared and the presenter reset
            // before the page is reloaded.
            if (bundle != null) {
                chatView.setTitle("");
                try {
                    chatView.getPresenter(ChatPresenter.class).resetStatus();
                } catch (IllegalArgumentException e) {
                    LogManager.getInstance().collectLog(LogAction.ANDROID_ERROR, new LogContent("getPresenter error", "chat", ThrowableUtils.getFullStackTrace(e)));
                }

                companyId = bundle.getLong("activity_extra_companyid");
                launchFrom = bundle.getInt("activity_extra_intent_from");

                EChatCore.getInstance().setCurrentCompanyId(companyId);

                loadChatPage();
            }
        }
    }

    /**
     * Builds the page URL from the downloaded local index page, or from debugUrl when one is set,
     * and loads it. The H5 update state is reset on each load.
     */
    public void loadChatPage() {
        resetSharedState();

        String url = H5ResAutoUpdateUtils.getInstance(this).getLocalIndexUrl();

        // 每次新建一个页面时清理状态
        EChatCore.getInstance().resetH5ResUpdated();

        if (!TextUtils.isEmpty(debugUrl)) {
            url = debugUrl;
        }

        // Optional values are added only when present. For example, a routeEntranceId of 0 is
        // omitted, and the acd pair is sent only when both staff id and type are non-empty.
        Map<String, String> params = new HashMap<>();
        params.put("dataHost", EChatCore.getInstance().getHostUrl());
        if (!TextUtils.isEmpty(EChatCore.getInstance().getEncryptVid())) {
            params.put("encryptVID", EChatCore.getInstance().getEncryptVid());
        }
        if (!TextUtils.isEmpty(EChatCore.getInstance().getVisitorId())) {
            params.put("visitorId", EChatCore.getInstance().getVisitorId());
        }
        if (paramConfig != null && paramConfig.getRouteEntranceId() != 0) {
            params.put("routeEntranceId", String.valueOf(paramConfig.getRouteEntranceId()));
        }
        if (extraParamConfig != null &&
                !TextUtils.isEmpty(extraParamConfig.getAcdStaffId()) && !TextUtils.isEmpty(extraParamConfig.getAcdType())) {
            params.put("acdStaffId", extraParamConfig.getAcdStaffId());
            params.put("acdType", extraParamConfig.getAcdType());
        }

        params.put("appId", EChatCore.getInstance().getCompanyKey());
        params.put("interfaceVersion", String.valueOf(5));
        // isMapExist is "1" when the core reports the map library available, otherwise "0". lan
        // carries the core's talk id.
        params.put("isMapExist", EChatCore.getInstance().isAmapAvailable() ? "1" : "0");
        params.put("chatLaunchFrom", String.valueOf(launchFrom));
        params.put("companyId", String.valueOf(companyId));
        params.put("media", "6");
        params.put("browserName", "Webview");
        params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        params.put("osName", "android");
        params.put("lan", EChatCore.getInstance().getTalkId());

        // noConsole=0 is sent only when debug flags are on; otherwise the parameter is absent.
        if (DebugFlags.isDebugEnabled()) {
            params.put("noConsole", "0");
        }

        url = UrlUtils.appendParams(url, params, true);

        if (DebugFlags.logVerbose) {
            LogUtils.iTag(logTag, StringConcatUtils.concat("buildAndLoadEChatUrl: ", url));
        }

        chatView.loadUrl(url);
    }

    /**
     * Runs fixMidFlags on the CPU thread pool so database work stays off the main thread. Failures
     * are only logged, and success needs no follow-up.
     */
    public final void runFixInBackground() {
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                fixMidFlags();
                return null;
            }

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.eTag(logTag, "fix108X error", t);
            }
        });
    }

    @Override
    public void onStart() {
        // The owner state is updated before the superclass callback here, but after it in onStop.
        setLifecycleState(STATE_STARTED);
        super.onStart();
    }

    @Override
    public void onResume() {
        setLifecycleState(STATE_STARTED);
        super.onResume();
    }

    @Override
    public void onPause() {
        setLifecycleState(STATE_PAUSED);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        setLifecycleState(STATE_STOPPED);
    }

    /**
     * Listeners are removed before super.onDestroy, and the core's current company id is reset to
     * -1.
     */
    @Override
    public void onDestroy() {
        LogManager.getInstance().collectLog(LogAction.CHAT_UI_LIFE, new LogContent("onDestroy"));

        ChatConnector.InstanceHolder.getInstance().removeStatusCallback(this);

        setLifecycleState(STATE_DESTROYED);

        NetworkUtils.unregisterNetworkStatusChangedListener(this);

        EChatCore.getInstance().setCurrentCompanyId(-1L);

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // ChatView gets the first chance to build the menu. If it reports handling, the default
        // menu is skipped.
        if (chatView.createOptionsMenu(menu)) {
            return true;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The action_close item's visibility follows closeVisible each time the menu is prepared.
        MenuItem item = menu.findItem(R.id.action_close);
        item.setVisible(closeVisible);

        return super.onPrepareOptionsMenu(menu);
    }

    public void setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;

        // Invalidating makes the system call onPrepareOptionsMenu again, so the new visibility
        // shows right away.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (chatView != null) {
            if (chatView.onOptionsItemSelected(item)) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys that ChatView consumes never reach the default handling.
        if (chatView.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity results go to the presenter. If it cannot be obtained, the error is logged and
        // the result is dropped.
        try {
            ChatPresenter presenter = chatView.getPresenter(ChatPresenter.class);
            presenter.onActivityResult(requestCode, resultCode, data);
        } catch (IllegalArgumentException e) {
            LogManager.getInstance().collectLog(LogAction.ANDROID_ERROR, new LogContent("getPresenter error", "chat", ThrowableUtils.getFullStackTrace(e)));
        }
    }

    @Override
    public long getCompanyId() {
        return companyId;
    }

    /**
     * ~0 has every bit set, so any flag check against this value succeeds.
     */
    @Override
    public int getFlags() {
        return placeholderCode;
    }

    @Override
    public int getMode() {
        return 1;
    }

    /**
     * Posting to the UI thread lets callers on any thread set the title. The chatView check covers
     * calls made before initView.
     */
    public void setTitleText(CharSequence title) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chatView != null) {
                    chatView.setTitle(title);
                }
            }
        });
    }

    /**
     * The given value goes to chatView.updateLogo on the UI thread.
     */
    public void setSubtitleText(String logoUrl) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chatView != null) {
                    chatView.updateLogo(logoUrl);
                }
            }
        });
    }

    /**
     * openUrl is stored in the model on the calling thread, while url updates the shop icon on the
     * UI thread. The icon update still runs when the presenter lookup fails.
     */
    public void showUrl(String url, String openUrl) {
        ChatPresenter presenter = null;
        try {
            presenter = chatView.getPresenter(ChatPresenter.class);
            ChatModel model = presenter.getModel(ChatModel.class);
            model.setLogoUrl(openUrl);
        } catch (IllegalArgumentException e) {
            LogManager.getInstance().collectLog(LogAction.ANDROID_ERROR, new LogContent("getPresenter error", "chat", ThrowableUtils.getFullStackTrace(e)));
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chatView != null) {
                    chatView.updateShopIcon(url);
                }
            }
        });
    }

    /**
     * 网络连通性知道变化回调
     */
    @Override
    public void onDisconnected() {
        // Code 0 tells the page the network is disconnected.
        notifyNetworkChanged(0);
    }

    /**
     * 网络连通性知道变化回调
     *
     * @param networkType 网络类型
     */
    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {
        // Maps the connection type to page codes: 4G or 5G gives 2, Wi-Fi gives 3, and any other
        // connected type gives 1. For example, NETWORK_3G sends networkType 1.
        int network;
        if (networkType == NetworkUtils.NetworkType.NETWORK_4G || networkType == NetworkUtils.NetworkType.NETWORK_5G) {
            network = 2;
        } else if (networkType == NetworkUtils.NetworkType.NETWORK_WIFI) {
            network = 3;
        } else {
            network = 1;
        }

        notifyNetworkChanged(network);
    }

    /**
     * Sends {"networkType": type} to the page's networkChangeStatus function.
     */
    public final void notifyNetworkChanged(int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("networkType", type);
        } catch (JSONException ignored) {
        }
        chatView.callEChatjs("networkChangeStatus", jsonObject);
    }

    /**
     * websocket连接状态改变
     */
    @Override
    public void status(int status) {
        // The page receives {"type": status} before the presenter handles the same code. Any
        // presenter failure goes to logcat when logging is enabled, and to LogManager otherwise.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("type", status);
        } catch (JSONException ignored) {
        }
        chatView.callEChatjs("websocketStatus", jsonObject);

        try {
            ChatPresenter presenter = chatView.getPresenter(ChatPresenter.class);
            presenter.handleWebsocketStatus(status);
        } catch (Exception e) {
            if (DebugFlags.isLogEnabled()) {
                Log.e(logTag, "Presenter error", e);
            } else {
                LogManager.getInstance().collectLog(LogAction.ANDROID_ERROR, new LogContent("getPresenter error", "chat", ThrowableUtils.getFullStackTrace(e)));
            }
        }
    }

    public int getLaunchFrom() {
        return launchFrom;
    }

    /**
     * A one-time cleanup for each company, recorded under the shared-preference key
     * fixMidFlags_<companyId>. Once that flag is true, the method returns at once.
     */
    public final void fixMidFlags() {
        final long cid = EChatCore.getInstance().getCurrentCompanyId();
        String prefKey = "fixMidFlags_" + cid;
        if (EChatCore.getInstance().getSharedPrefs().getBoolean(prefKey, false)) {
            return;
        }

        String fixVersion = "1.3.4.0";
        // Both version strings are constants, so which branch runs depends only on
        // EChatCoreUtils.compareVersions. The other branch just records the flag.
        if (EChatCoreUtils.compareVersions(fixVersion, "1.0.7.8") > 0) {
            if (DebugFlags.isLogEnabled()) {
                Log.i(logTag, "Fixing the confusion of mid data, start.");
            }

            final String key = prefKey;
            ((RoomDatabase) EChatCore.getInstance().getDatabase()).runInTransaction(new Runnable() {
                @Override
                public void run() {
                    ChatMessageDao dao = EChatCore.getInstance().getDatabase().getChatMessageDao();
                    String visitorId = EChatCore.getInstance().getVisitorId();
                    long currentCompanyId = EChatCore.getInstance().getCurrentCompanyId();
                    ChatMessage latestMessage = dao.getLatestMessage(visitorId, currentCompanyId);
                    // With no stored message, nothing is deleted, but the flag is still written so
                    // the check does not repeat.
                    if (latestMessage == null) {
                        // do nothing.
                    } else {
                        Integer latestMid = latestMessage.getMid();
                        List<ChatMessage> afterList = dao.getMessagesAfterMid(visitorId, currentCompanyId, latestMid);
                        if (!afterList.isEmpty()) {
                            // 存在大于最大mid的记录时，进行删除。
                            if (DebugFlags.isLogEnabled()) {
                                Log.i(logTag, "Fixing the confusion of mid data, errorList size: " + afterList.size());
                            }

                            dao.deleteMessages(afterList);
                        }
                    }

                    EChatCore.getInstance().getSharedPrefs().edit()
                            .putBoolean(key, true)
                            .commit();
                }
            });
        } else {
            EChatCore.getInstance().getSharedPrefs().edit()
                    .putBoolean(prefKey, true)
                    .commit();
        }
    }
}
