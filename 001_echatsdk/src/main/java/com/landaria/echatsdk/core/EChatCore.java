/*
 * Central SDK singleton that loads configuration, chooses per-process behaviour and exposes the
 * public chat API. The constructor runs once through getInstance(); it reads manifest flags and
 * declared permissions, then either prepares the chat process (host migration, H5 resources,
 * failed-media reset, chat receiver) or registers the core receiver everywhere else. Much state is
 * cached in fields in the chat process and re-read from the shared "EChatSP" preferences or
 * fetched through EChatDataSharedHelper in other processes. Changes are pushed between processes
 * by package-scoped broadcasts. initSDKParams must be called before the network operations,
 * because they post appId, appSecret and the derived signature.
 */
package com.landaria.echatsdk.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.util.Pair;

import com.landaria.echatsdk.broadcast.UserStatusReceiver;
import com.landaria.echatsdk.connect.ConnectManager;
import com.landaria.echatsdk.connect.IConnectManager;
import com.landaria.echatsdk.connect.model.send.ET109Message;
import com.landaria.echatsdk.core.model.ChatParamConfig;
import com.landaria.echatsdk.core.model.ExtraParamConfig;
import com.landaria.echatsdk.core.model.UserInfo;
import com.landaria.echatsdk.core.model.VisEvt;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.landaria.echatsdk.core.utils.BroadcastUtils;
import com.landaria.echatsdk.core.utils.DeviceInfoManager;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.landaria.echatsdk.core.utils.EChatMediaUtils;
import com.blankj.utilcode.util.FileUtils;
import com.landaria.echatsdk.core.utils.FixWebView;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.landaria.echatsdk.core.utils.ProcessManager;
import com.landaria.echatsdk.core.utils.RegexUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ThrowableUtils;
import com.landaria.echatsdk.core.utils.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.core.utils.provider.MultiProcessSharedPreferences;
import com.landaria.echatsdk.datalib.EChatDatabase;
import com.landaria.echatsdk.datalib.LogDataBase;
import com.landaria.echatsdk.datalib.data.StaffsRepository;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.logs.LogManager;
import com.landaria.echatsdk.logs.db.IntervalType;
import com.landaria.echatsdk.logs.db.LogAction;
import com.landaria.echatsdk.logs.db.LogType;
import com.landaria.echatsdk.logs.pub.LogContent;
import com.landaria.echatsdk.model.BaseModel;
import com.landaria.echatsdk.model.WorkOrderToken;
import com.landaria.echatsdk.model.api.Result;
import com.landaria.echatsdk.model.api.Verified;
import com.landaria.echatsdk.model.local.LocalMsg;
import com.landaria.echatsdk.permissions.EPermissions;
import com.landaria.echatsdk.sdk.pro.BaseCore;
import com.landaria.echatsdk.sdk.pro.ChatConnector;
import com.landaria.echatsdk.sdk.pro.ChatDao;
import com.landaria.echatsdk.sdk.pro.ChatMessageHelper;
import com.landaria.echatsdk.sdk.pro.ChatMessageRepository;
import com.landaria.echatsdk.sdk.pro.ChatRepository;
import com.landaria.echatsdk.sdk.pro.CachingFileDataSource;
import com.landaria.echatsdk.sdk.pro.ConfigMessageRepository;
import com.landaria.echatsdk.sdk.pro.DataMigration;
import com.landaria.echatsdk.sdk.pro.DebugFlags;
import com.landaria.echatsdk.sdk.pro.EChatUtils;
import com.landaria.echatsdk.sdk.pro.FileRepository;
import com.landaria.echatsdk.sdk.pro.H5DataRepository;
import com.landaria.echatsdk.sdk.pro.H5DataStoreImpl;
import com.landaria.echatsdk.sdk.pro.LanguageManager;
import com.landaria.echatsdk.sdk.pro.MessageRepositoryImpl;
import com.landaria.echatsdk.sdk.pro.MessageRepositoryImpl2;
import com.landaria.echatsdk.sdk.pro.ServiceBooter;
import com.landaria.echatsdk.sdk.pro.StaffRepository2;
import com.landaria.echatsdk.sdk.pro.StringConcatUtils;
import com.landaria.echatsdk.sdk.pro.ChatRoamManager;
import com.landaria.echatsdk.sdk.pro.TalkDataSourceImpl;
import com.landaria.echatsdk.sdk.pro.TalkRepository;
import com.landaria.echatsdk.sdk.pro.ValidatingChatDataSource;
import com.landaria.echatsdk.sdk.pro.VipMetaDataManager;
import com.landaria.echatsdk.sdk.pro.WaitGetRepository;
import com.landaria.echatsdk.sdk.pro.WaitGetRepository2;
import com.landaria.echatsdk.ui.box.MessageBoxActivity;
import com.landaria.echatsdk.ui.chat.ChatActivity;
import com.landaria.echatsdk.utils.RequestUtils;
import com.landaria.echatsdk.utils.privacy.CrashUtils;
import com.landaria.echatsdk.utils.privacy.H5ResAutoUpdateUtils;
import com.landaria.echatsdk.utils.pub.EChatCustoms;
import com.landaria.echatsdk.utils.pub.UserInfoManager;
import com.landaria.echatsdk.utils.pub.datashare.EChatDataSharedHelper;
import com.landaria.echatsdk.utils.pub.imageloader.EChatImageLoader;
import com.landaria.echatsdk.utils.pub.imageloader.EChatImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ICore for the rest of the SDK and ChatRoamManager.SettingsCallback, which the chat
 * process registers in the constructor. Most public fields are read and written directly or
 * through the static "...Of" helpers.
 */
public class EChatCore extends BaseCore implements ICore, ChatRoamManager.SettingsCallback {
    public static final String LOG_TAG = "EChat_Core";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * core to other threads.
     */
    public static volatile EChatCore instance;
    /**
     * Set to true by initSDKParams only after every credential field has been assigned.
     */
    public boolean initialized = false;
    /**
     * Set by validateSdkConfig when the server answers with an unsuccessful result, or through
     * setReadyOf.
     */
    public boolean ready = false;

    public String appId;
    public String appSecret;
    /**
     * serverToken, serverAppId and platformCompanyId are the inputs to the SHA-1 stored in
     * serverSignature. serverEncodingKey is passed with serverAppId to
     * UserInfoManager.setAesParams.
     */
    public String serverToken;
    public String serverAppId;
    public String serverEncodingKey;

    /**
     * Boxed so that null means "not configured", which hasSdkConfig and logInitStatus test.
     * setPlatformCompanyIdStored and setPlatformCompanyId ignore values of zero or less.
     */
    public Long platformCompanyId;
    public String serverSignature;
    /**
     * hostUrl, h5Url and apiServerHost are in-memory caches of the preference keys
     * "extra_websocket_load_url", "extra_H5_url" and "kv_api_server_host". In the chat process
     * their getters trust the cache once it is non-empty.
     */
    public String hostUrl;
    public String h5Url;
    public String apiServerHost;
    public boolean vip;

    public String visitorId;
    public String encryptVId;

    /**
     * Monitor that guards h5ResetPending. migrateServerHost sets the flag under it, and the
     * background task in refreshH5Res reads and clears it under the same lock.
     */
    public Object h5Lock = new Object();
    public boolean h5ResetPending = false;

    /**
     * Volatile because the H5 page's connection state is written and read from different threads.
     * isH5Connected and shouldNotifyFinish both read it.
     */
    public volatile boolean jsConnected;

    public volatile long currentCompanyId;

    public boolean defaultNotificationDisabled;
    public boolean hideNotification;

    public boolean keepService;
    /**
     * Default 1. setOrientation accepts only 1, 0, 4 or -1.
     */
    public int orientation = 1;
    public VisEvt visEvt;
    public ChatParamConfig chatParamConfig;
    public String pushInfo;
    public ExtraParamConfig extraParamConfig;
    public WorkOrderToken workOrderToken;
    public boolean hasReadStoragePermission;
    public boolean hasWriteStoragePermission;
    /**
     * Defaults to true. In processes other than the chat process, setNonNotificationVibrate
     * forwards the value instead of changing this field.
     */
    public boolean nonNotificationVibrate = true;
    public boolean periodPull;
    public boolean amapAvailable;
    public int companyVersionType;
    /**
     * Raised by validateSdkConfig when the server reports a different SDK index URL, and cleared
     * only through resetH5ResUpdated or setH5ResUpdatedOf.
     */
    public boolean h5ResUpdated;

    /**
     * Scans the manifest's requested permissions (declared, not granted) and sets the two flags.
     * WRITE_EXTERNAL_STORAGE sets the write flag. READ_MEDIA_IMAGES, READ_MEDIA_VIDEO or
     * READ_EXTERNAL_STORAGE set the read flag. Flags are only ever raised, never cleared.
     */
    public final void checkStoragePermissions(Application context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            // An app that declares no permissions at all gets a null array, so both flags stay
            // false.
            if (permissions == null) {
                Log.i(LOG_TAG, "NO STORAGE PERMISSION");
                return;
            }
            for (String p : permissions) {
                if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(p)) {
                    hasWriteStoragePermission = true;
                } else if ("android.permission.READ_MEDIA_IMAGES".equals(p) || "android.permission.READ_MEDIA_VIDEO".equals(p)) {
                    hasReadStoragePermission = true;
                } else if ("android.permission.READ_EXTERNAL_STORAGE".equals(p)) {
                    hasReadStoragePermission = true;
                } else if (hasReadStoragePermission && hasWriteStoragePermission) {
                    break;
                }
            }
            Log.i(LOG_TAG, "EChatSDK Storage Permission XML Write:" + hasWriteStoragePermission + ", Read:"
                    + hasReadStoragePermission);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "EChatSDK Storage Permission check error", e);
        }
    }

    /**
     * The order matters. The crash handler is installed first so that later init steps are
     * covered. Notification constants and LogUtils are set up before anything logs through them.
     * Metadata flags are read before any service boot can use hideNotification. getApplication()
     * relies on Utils.getApp(), so the utility library must already hold the Application.
     */
    public EChatCore() {
        EPermissions.setCheckMode(false);
        DebugFlags.init();
        // init catch crash
        initCrashCatcher();

        checkStoragePermissions(getApplication());
        // check crash
        logCrashLogSize();
        // Configuration
        initNotificationConfig();
        // Log Config
        initLogUtils();
        // read metadata
        readMetaData();

        // Only the chat process migrates hosts, refreshes H5 resources and resets stuck media. All
        // other processes just listen for CORE_MESSAGE and LOG_MESSAGE updates sent from the chat
        // process.
        if (EChatCoreUtils.isChatProcess()) {
            // Server Shift
            migrateServerHost();
            // Init SDK params
            initChatParamConfig();
            // check amap sdk
            checkAmapSdk();
            // refresh local h5 res
            refreshH5Res();
            // check send fail media
            resetFailedMedia();
            // register Receiver
            registerChatReceiver();
            ChatRoamManager.getInstance().setSettingsCallback(this);
        } else {
            // Core Receiver
            registerCoreReceiver();
        }

        LogManager.setDebug(DebugFlags.isDebug());
        LogManager.setHttpDebug(DebugFlags.isHttpDebug());
        // The InfoSource is queried lazily by LogManager, so the visitor id and H5 version are
        // read at log time rather than now. staffId reports nothing from this side.
        LogManager.getInstance().setHostUrl(EChatCustoms.getHostUrl()).setInfoSource(new LogManager.InfoSource() {
            @Override
            public String h5Version() {
                return H5ResAutoUpdateUtils.getInstance(getApplication().getApplicationContext()).getCurrentVersion();
            }

            @Override
            public String visitorId() {
                return getVisitorId();
            }

            @Override
            public String staffId() {
                return null;
            }
        });
        // Crash logs are uploaded and public logs collected only from the main process, which
        // keeps one uploader per app. Every non-main process instead applies FixWebView for its
        // own process name.
        if (EChatCoreUtils.isMainProcess()) {
            LogManager.getInstance().uploadCrashLogs();
            LogManager.getInstance().collectPublicLog(getApplication(), 2L);
        }

        if (!EChatCoreUtils.isMainProcess()) {
            FixWebView.fixOtherProcess(ProcessManager.getInstance().getCurrentProcessName());
        }

        logInitStatus();
    }

    /**
     * In the chat process, records a daily LIVE log. It then logs either INIT_COMPLETED or an
     * SDK_CONFIG_ERROR that lists the credentials, treating a null or non-positive company id or
     * any empty id, secret or token as misconfigured.
     */
    public final void logInitStatus() {
        if (DebugFlags.isLogEnabled()) {
            Log.i(LOG_TAG, "EChat SDK initialization completed \n"
                    + "Current ProcessName -> " + ProcessManager.getInstance().getCurrentProcessName());
        }

        if (ProcessManager.getInstance().isChatProcess()) {
            LogManager.getInstance().collectLog(LogAction.LIVE, new LogContent("LIVE").toJSON(),
                    LogType.LOG_CYCLE, IntervalType.DAY);

            // report log
            if (platformCompanyId == null || platformCompanyId <= 0 || TextUtils.isEmpty(appId)
                    || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(serverToken)
                    || TextUtils.isEmpty(serverAppId)) {
                // Secrets are masked only when non-empty; a null or empty value is printed as-is
                // so the log shows what is missing. For example, appSecret "" prints as empty,
                // while "abc" prints as "******".
                LogManager.getInstance().error(LogAction.SDK_INIT, new LogContent("SDK_CONFIG_ERROR",
                        "INIT", "[Process] " + ProcessManager.getInstance().getSimpleProcessName()
                        + ",SDK config -> "
                        + "appId:" + appId
                        + ",appSecret:" + (TextUtils.isEmpty(appSecret) ? appSecret : "******")
                        + ",serverToken:" + (TextUtils.isEmpty(serverToken) ? serverToken : "******")
                        + ",serverAppId:" + serverAppId
                        + ",platformCompanyId:" + platformCompanyId));

            } else {
                LogManager.getInstance().collectLog(LogAction.SDK_INIT,
                        new LogContent("INIT_COMPLETED"));

            }
        }
    }

    /**
     * Boots the core service once if the app is already in the foreground, then boots it again on
     * each later foreground transition seen in the main process. The first if-block only logs; the
     * never-auto-boot flag is checked again inside the listener so that later changes take effect.
     */
    public final void registerForegroundBoot() {
        if (EChatCustoms.isNeverAutoBootService()) {
            if (DebugFlags.isLogEnabled()) {
                Log.i(LOG_TAG, "[Service] don't boot service from UI");
            }
        }
        if (AppUtils.isAppForeground() && !EChatCustoms.isNeverAutoBootService()) {
            Log.i(LOG_TAG, "[Service] app status is foreground, boot core service");
            ServiceBooter.bootService(getApplication(), hideNotification);
        }
        // The listener is registered even when auto boot is disabled; it re-reads
        // EChatCustoms.isNeverAutoBootService() on every foreground event.
        AppUtils.registerAppStatusChangedListener(new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity) {
                if (ProcessManager.getInstance().isMainProcess()) {
                    StringBuilder stringBuilder = new StringBuilder("[Service] app status is foreground");
                    if (activity != null) {
                        stringBuilder.append(", ").append(activity.getClass().getSimpleName());
                    }
                    if (!EChatCustoms.isNeverAutoBootService()) {
                        stringBuilder.append(", boot service");
                        Log.i(LOG_TAG, stringBuilder.toString());
                        ServiceBooter.bootService(getApplication(), hideNotification);
                    } else {
                        stringBuilder.append(", don't to boot service");
                        Log.i(LOG_TAG, stringBuilder.toString());
                    }
                }
            }

            @Override
            public void onBackground(Activity activity) {
                if (DebugFlags.isDebug()) {
                    Log.i(LOG_TAG, "[Service] app status is background, " + activity);
                }
            }
        });
    }

    /**
     * Copies the notification group and channel ids and names from string resources into the
     * static EChatConstants fields, so that code reading those constants later sees the app's
     * resource values.
     */
    public final void initNotificationConfig() {
        EChatConstants.DEFAULT_GROUP_ID = getApplication().getString(com.landaria.echatsdk.R.string.echat_notification_group_id);
        EChatConstants.DEFAULT_GROUP_NAME = getApplication().getString(com.landaria.echatsdk.R.string.echat_notification_group_name);
        EChatConstants.DEFAULT_CHANNEL_ID = getApplication().getString(com.landaria.echatsdk.R.string.echat_notification_default_channel);
        EChatConstants.DEFAULT_CHANNEL_NAME = getApplication().getString(com.landaria.echatsdk.R.string.echat_default_notification_description);
    }

    /**
     * In the chat process with logging enabled, counts stored crash-log rows on a cached thread
     * after a one-second delay, so the database read stays off the constructor's thread.
     */
    public final void logCrashLogSize() {
        if (DebugFlags.isLogEnabled() && ProcessManager.getInstance().isChatProcess()) {
            ThreadUtils.executeByCachedWithDelay(new ThreadUtils.SimpleTask<Object>() {
                @Override
                public Object doInBackground() throws Throwable {
                    Integer count = LogDataBase.getInstance(Utils.getApp()).getLogDao().getCount();
                    Log.i(LOG_TAG, "crash log size " + count);
                    return null;
                }

                @Override
                public void onSuccess(Object result) {

                }
            }, 1L, TimeUnit.SECONDS);
        }
    }

    public final void initCrashCatcher() {
        if (DebugFlags.isLogEnabled()) {
            Log.i(LOG_TAG, "init catch crash");
        }
        CrashUtils.installDefault();
    }

    /**
     * Reads two manifest meta-data flags. hideNotification defaults to true and keepService to
     * false when the bundle exists but lacks the key. If the app has no meta-data at all, the
     * bundle is null, the exception is caught, and both fields keep their Java default of false.
     */
    public final void readMetaData() {
        final Context context = getApplication();
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            hideNotification = metaData.getBoolean("com.landaria.echatsdk.hide.notification", true);
            keepService = metaData.getBoolean("com.landaria.echatsdk.keepservice", false);
        } catch (Exception e) {
            LogUtils.eTag(LOG_TAG, "init static metadata error ", e);
        }
    }

    /**
     * Routes LogUtils console and file output by the DebugFlags switches, writes files under
     * EChatUtils.getLogDir() with the core's tag as prefix, and registers a formatter that wraps
     * any ArrayList argument in a labelled string.
     */
    public final void initLogUtils() {
        String logDir = EChatUtils.getLogDir();
        LogUtils.Config config = LogUtils.getConfig()
                .setLogSwitch(DebugFlags.isLogEnabled())
                .setConsoleSwitch(DebugFlags.isLogEnabled())
                .setLog2FileSwitch(DebugFlags.log2File)
                .setSingleTagSwitch(DebugFlags.singleTag)
                .setFilePrefix(LOG_TAG)
                .setLogHeadSwitch(false)
                .setDir(logDir)
                .setBorderSwitch(false)
                .setConsoleFilter(2)
                .setFileFilter(2)
                .addFormatter(new LogUtils.IFormatter<ArrayList>() {
                    @Override
                    public String format(ArrayList arrayList) {
                        return "LogUtils Formatter ArrayList { " + arrayList.toString() + " }";
                    }
                });
        LogUtils.v(config.toString());
    }

    public boolean isStorageReadDeclared() {
        return hasReadStoragePermission;
    }

    public boolean isStorageWriteDeclared() {
        return hasWriteStoragePermission;
    }

    /**
     * Double-checked lazy singleton. The constructor does all process setup, so it runs at most
     * once per process, on whichever thread first calls this method.
     */
    public static EChatCore getInstance() {
        if (instance == null) {
            synchronized (EChatCore.class) {
                if (instance == null) {
                    instance = new EChatCore();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike getInstance, this method never creates the core. Before the first getInstance call it
     * reports false.
     */
    public static boolean isSdkConfigured() {
        if (instance == null) {
            return false;
        }
        return instance.hasSdkConfig();
    }

    public static boolean isMessageBoxTop() {
        return ActivityUtils.getTopActivity() instanceof MessageBoxActivity;
    }

    /**
     * Requires both that the top activity is a ChatActivity and that its lifecycle flags mark it
     * active. The second check goes through getInstance and so may construct the core.
     */
    public static boolean isChatTop() {
        return ActivityUtils.getTopActivity() instanceof ChatActivity &&
                EChatCore.getInstance().isChatActivityActive();
    }

    public static boolean isChatOrBoxTop() {
        return EChatCore.isChatTop() || EChatCore.isMessageBoxTop();
    }

    public static boolean isHideNotification(EChatCore core) {
        return core.hideNotification;
    }

    /**
     * These static "...Of" helpers read or write core fields and forward calls with the core
     * passed explicitly. Each setter returns the value it stored, so a call can be used inside an
     * expression.
     */
    public static String setVisitorIdOf(EChatCore core, String visitorId) {
        core.visitorId = visitorId;
        return visitorId;
    }

    public static String setEncryptVIdOf(EChatCore core, String encryptVId) {
        core.encryptVId = encryptVId;
        return encryptVId;
    }

    public static String getAppIdOf(EChatCore core) {
        return core.appId;
    }

    public static String getAppSecretOf(EChatCore core) {
        return core.appSecret;
    }

    public static Long getPlatformCompanyIdOf(EChatCore core) {
        return core.platformCompanyId;
    }

    public static void broadcastLogOf(EChatCore core, int level, String tag, String content) {
        core.broadcastLog(level, tag, content);
    }

    public static boolean setH5ResUpdatedOf(EChatCore core, boolean updated) {
        core.h5ResUpdated = updated;
        return updated;
    }

    public static boolean setReadyOf(EChatCore core, boolean ready) {
        core.ready = ready;
        return ready;
    }

    public static Object getH5LockOf(EChatCore core) {
        return core.h5Lock;
    }

    public static boolean isH5ResetPendingOf(EChatCore core) {
        return core.h5ResetPending;
    }

    public static boolean setH5ResetPendingOf(EChatCore core, boolean pending) {
        core.h5ResetPending = pending;
        return pending;
    }

    public static void callbackOnUiThreadOf(EChatCore core, StatusCallback callback, boolean status, String msg) {
        core.callbackOnUiThread(callback, status, msg);
    }

    public static String getPushInfoOf(EChatCore core) {
        return core.pushInfo;
    }

    public static void bindAnonymousToVipOf(EChatCore core, String uid, String metaData, StatusCallback callback) {
        core.bindAnonymousToVip(uid, metaData, callback);
    }

    public static void notifyStatusOf(EChatCore core, StatusCallback callback, boolean status, String msg) {
        core.notifyStatus(callback, status, msg);
    }

    public static String getServerTokenOf(EChatCore core) {
        return core.serverToken;
    }

    public static String getServerAppIdOf(EChatCore core) {
        return core.serverAppId;
    }

    public static void registerForegroundBootOf(EChatCore core) {
        core.registerForegroundBoot();
    }

    /**
     * Runs SpDataInitTask on the CPU pool. initSDKParams calls this after all credentials are
     * assigned, so the task sees them.
     */
    public final void startSpDataInit() {
        ThreadUtils.executeByCpu(new SpDataInitTask(this));
    }

    /**
     * Registered only outside the chat process. It receives CORE_MESSAGE updates such as the
     * platform id and company type, and LOG_MESSAGE lines broadcast by broadcastLog.
     */
    public final void registerCoreReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.landaria.echatsdk.action.CORE_MESSAGE");
        intentFilter.addAction("com.landaria.echatsdk.action.LOG_MESSAGE");
        CoreReceiver coreReceiver = new CoreReceiver();
        BroadcastUtils.registerReceiver(getApplication(), coreReceiver, intentFilter);
    }

    /**
     * Registered only in the chat process, so CHAT_MESSAGE broadcasts such as
     * setNeverAutoBootService's update reach the process that holds the connection.
     */
    public final void registerChatReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.landaria.echatsdk.action.CHAT_MESSAGE");
        ChatReceiver chatReceiver = new ChatReceiver();
        BroadcastUtils.registerReceiver(getApplication(), chatReceiver, intentFilter);
    }

    /**
     * Used by setPlatformCompanyIdStored and setCompanyType to tell non-chat processes about new
     * values under the same key names used in preferences.
     */
    public final <T> void sendCoreBroadcast(String key, T value) {
        sendBroadcastUpdate(key, value, "com.landaria.echatsdk.action.CORE_MESSAGE");
    }

    /**
     * setPackage limits delivery to this app's own receivers. The value's runtime type picks the
     * putExtra overload: an int passed by setCompanyType is boxed to Integer and sent as an int
     * extra. Any type not listed is cast to String, so null goes through as a null String and any
     * other object type fails the cast.
     */
    public final <T> void sendBroadcastUpdate(String key, T value, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getApplication().getPackageName());
        intent.putExtra("extra_update_key", key);
        if (value instanceof Long) {
            intent.putExtra("extra_update_value", (Long) value);
        } else if (value instanceof Integer) {
            intent.putExtra("extra_update_value", (Integer) value);
        } else if (value instanceof Boolean) {
            intent.putExtra("extra_update_value", (Boolean) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra("extra_update_value", (Parcelable) value);
        } else {
            intent.putExtra("extra_update_value", (String) value);
        }
        getApplication().sendBroadcast(intent);
    }

    /**
     * Logs locally at the given priority, then broadcasts the same level, tag and content as
     * LOG_MESSAGE so the receiving process's CoreReceiver can handle it as well.
     */
    public final void broadcastLog(int level, String tag, String content) {
        Log.println(level, tag, content);
        Intent intent = new Intent("com.landaria.echatsdk.action.LOG_MESSAGE");
        intent.setPackage(getApplication().getPackageName());
        intent.putExtra("extra_log_type", level);
        intent.putExtra("extra_log_tag", tag);
        intent.putExtra("extra_log_content", content);
        getApplication().sendBroadcast(intent);
    }

    /**
     * On an IO thread, loads messages with echat ids "161", "162" and "163". Any whose send status
     * is 2 or 3 is set back to 0 in both the nested JSON data and the row, with a fresh update
     * time. Returns whether any row changed.
     */
    public final void resetFailedMedia() {
        ThreadUtils.executeByIo(new ThreadUtils.Task<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                boolean isCover = false;
                List<ChatMessage> list = getMessageRepository()
                        .getMessagesByEchatIds("161", "162", "163");
                if (DebugFlags.isLogEnabled()) {
                    Log.i(LOG_TAG, "EChat core media handle last die send media fail count:" + list.size());
                }
                for (ChatMessage msg : list) {
                    LocalMsg localMsg = ChatMessageHelper.toLocalMsg(msg);
                    // Only statuses 2 and 3 are rewritten; messages in any other state are left
                    // untouched but still included in the save below.
                    if (localMsg.getSendStatus() != 2 &&
                            localMsg.getSendStatus() != 3) {
                        continue;
                    }
                    LogUtils.iTag(LOG_TAG, "EChat core handle last die send media fail", GsonUtils.toJson(msg.getData()));
                    isCover = true;
                    localMsg.setSendStatus(0);
                    // The LocalMsg is serialised back to JSON and re-parsed into a generic map,
                    // because ChatMessage stores its payload as Map<String, Object>.
                    Map<String, Object> data = GsonUtils.fromJson(localMsg.toJSONString(), GsonUtils.getMapType(String.class, Object.class));
                    msg.setData(data);
                    msg.setSendStatus(0);
                    msg.setUpdateTime(TimeUtils.getNowMills());
                }
                // Saves the whole fetched list, including unchanged messages, in one call.
                getMessageRepository().saveMessages(list);
                return isCover;
            }

            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    LogUtils.iTag(LOG_TAG, "EChat core handle last die send media fail over!");
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.eTag(LOG_TAG, t);
            }
        }, 1);

    }

    /**
     * Probes for three third-party classes by name, accepting an alternate class name for the
     * search component. Map features are enabled only when all three are present, so the SDK runs
     * without those optional libraries on the classpath.
     */
    public final void checkAmapSdk() {
        boolean hasMapSdk = EChatUtils.isClassExists("com.amap.api.maps.MapView");
        boolean hasLocationSdk = EChatUtils.isClassExists("com.amap.api.location.AMapLocation");
        boolean hasSearchSdk = EChatUtils.isClassExists("com.amap.api.services.core.PoiItem");
        if (!hasSearchSdk) {
            hasSearchSdk = EChatUtils.isClassExists("com.amap.api.services.core.PoiItemV2");
        }
        if (hasMapSdk && hasLocationSdk && hasSearchSdk) {
            amapAvailable = true;
        }
    }

    public boolean isPeriodPull() {
        return periodPull;
    }

    /**
     * Creates an empty ChatParamConfig if none exists yet and loads the stored push info,
     * defaulting to "". getPushInfo in the chat process returns this field without re-reading
     * preferences.
     */
    public final void initChatParamConfig() {
        if (chatParamConfig == null) {
            chatParamConfig = new ChatParamConfig();
        }
        pushInfo = getSharedPrefs().getString("kv_pushinfo", "");
    }

    /**
     * The H5 resources are initialised synchronously on a CPU thread, then any reset requested by
     * a host migration is applied. The update check in onSuccess runs only after both steps
     * finish.
     */
    public final void refreshH5Res() {
        Log.i(LOG_TAG, "H5 res to init or update");
        ThreadUtils.executeByCpu(new ThreadUtils.Task<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                H5ResAutoUpdateUtils autoUpdateUtils = H5ResAutoUpdateUtils.getInstance(getApplication());

                autoUpdateUtils.initSync();

                synchronized (h5Lock) {
                    if (h5ResetPending) {
                        Log.i("EChat_SS", "10. Process: " + ProcessManager.getInstance().getSimpleProcessName()
                                + ", reset h5 res to assets, version 0.0.0.0");
                        autoUpdateUtils.resetToVersion("0.0.0.0");
                        h5ResetPending = false;
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                // onSuccess is delivered on the main thread. checkUpdate is started only when
                // isUpdateDue() reports that an update check is due; the callback outcomes are
                // only logged.
                H5ResAutoUpdateUtils autoUpdateUtils = H5ResAutoUpdateUtils.getInstance(getApplication());
                // 检验资源是否需要更新
                if (autoUpdateUtils.isUpdateDue()) {
                    autoUpdateUtils.checkUpdate(new H5ResAutoUpdateUtils.AutoUpdateCallBack() {
                        @Override
                        public void ok() {
                            Log.i("EChat_H5", "[Core] res is updated");
                        }

                        @Override
                        public void noUpdate() {
                            Log.i("EChat_H5", "[Core] res is noUpdate");
                        }

                        @Override
                        public void failed() {
                            Log.w("EChat_H5", "[Core] res update is failed");
                        }
                    });
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {

            }
        });
    }

    /**
     * 判断SDK是否配置
     */
    public final boolean hasSdkConfig() {
        // serverEncodingKey is deliberately not required here. A zero or negative
        // platformCompanyId still counts as configured, unlike the stricter check in
        // logInitStatus.
        return !TextUtils.isEmpty(appId)
                && !TextUtils.isEmpty(appSecret)
                && !TextUtils.isEmpty(serverToken)
                && !TextUtils.isEmpty(serverAppId)
                && platformCompanyId != null;
    }

    /**
     * In the chat process the callback is posted to the UI thread. In other processes it runs
     * synchronously on the caller's thread.
     */
    public final void notifyStatus(StatusCallback callback, boolean status, String msg) {
        if (EChatCoreUtils.isChatProcess()) {
            callbackOnUiThread(callback, status, msg);
        } else {
            callback.onStatus(status, msg);
        }
    }

    public final void callbackOnUiThread(final StatusCallback callback, final boolean status, final String msg) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onStatus(status, msg);
            }
        });
    }

    /**
     * commit() writes synchronously, which is why these clears are marked for worker threads.
     */
    @WorkerThread
    public final void clearPlatformId() {
        getSharedPrefs().edit().remove("kv_platform_id").commit();
    }

    @WorkerThread
    public final void clearCompanyType() {
        getSharedPrefs().edit().remove("kv_company_type").commit();
    }

    /**
     * 验证SDK APP 信息
     */
    public void validateSdkConfig() {
        // The URL is resolved once on the calling thread. The request runs on the CPU pool with
        // priority 10 and posts appId and appSecret as a form.
        final String url = getApiUrl() + "/chatapi/sdkValidate";
        ThreadUtils.executeByCpu(new ThreadUtils.Task<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                final OkHttpClient httpClient = RequestUtils.getInstance(EChatCore.getInstance().getApplication()).getOkHttpClient();
                Request.Builder http = new Request.Builder();
                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("appId", appId);
                formBuilder.add("appSecret", appSecret);
                Request request = http.url(url).post(formBuilder.build()).build();
                Response response = httpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    String string = response.body().string();
                    Result<Verified> res = GsonUtils.fromJson(string,
                            GsonUtils.getType(Result.class, Verified.class));
                    // On a successful result the server's company id replaces the configured one;
                    // a mismatch is only broadcast as an error. setPlatformCompanyIdStored then
                    // persists and broadcasts the new id, skipping values of zero or less.
                    if (res.isSuccessful()) {
                        Verified result = res.getResult();
                        if (result == null) {
                            return false;
                        }
                        if (platformCompanyId.longValue() != result.getCompanyId()) {
                            broadcastLog(Log.ERROR, LOG_TAG, "Remote check companyId failure, please check!");
                        }
                        setPlatformCompanyIdStored(result.getCompanyId());
                        setCompanyType(result.getCompanyVersionType());
                        String sdkHtmlUrl = res.getResult().getSdkHtmlUrl();
                        // h5ResUpdated is raised only when the index URL actually changes, which
                        // tells the H5 side to reload.
                        if (H5ResAutoUpdateUtils.getInstance(getApplication()).isIndexUrlChanged(sdkHtmlUrl)) {
                            H5ResAutoUpdateUtils.getInstance(getApplication()).setIndexUrl(sdkHtmlUrl);
                            h5ResUpdated = true;
                        }
                    } else {
                        broadcastLog(Log.ERROR, LOG_TAG, "The verify config failure, please check! "
                                + ProcessManager.getInstance().getCurrentProcessName());
                        if (DebugFlags.isLogEnabled()) {
                            Log.e(LOG_TAG, "verify sdk config: " + GsonUtils.toJson(res));
                        }
                        // ready is set only on an unsuccessful server result. A null Verified
                        // payload or a non-2xx response returns false without touching it.
                        ready = true;
                    }
                    return true;
                }
                // Only the non-2xx path closes the response explicitly; on the success path
                // reading body().string() consumes the body.
                response.close();
                return false;
            }

            @Override
            public void onSuccess(Boolean result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {
                // Exceptions, including network errors and JSON parse failures, end here. The URL
                // is added to the message only in debug builds.
                if (EChatSDK.isDebug()) {
                    EChatCoreUtils.log(Log.ERROR, LOG_TAG, "The verify config failure, url -> " + url
                            + "\n " + ThrowableUtils.getFullStackTrace(t), false);
                } else {
                    EChatCoreUtils.log(Log.ERROR, LOG_TAG, "The verify config failure \n "
                            + ThrowableUtils.getFullStackTrace(t), true);
                }
            }
        }, 10);
    }

    /**
     * 是否开启Comtod 模块调试
     */
    public boolean isCometdDebug() {
        return DebugFlags.isCometdDebug();
    }

    public int isHttpBodyDebug() {
        return DebugFlags.getHttpBodyDebug();
    }

    // 是否开启网络请求调试
    public boolean isHttpDebug() {
        return DebugFlags.isHttpDebug();
    }

    // 是否打开Consele 输出
    public boolean isConsoleLog() {
        return DebugFlags.isConsoleLog();
    }

    /**
     * 是否开启Connect 模块调试
     */
    public boolean isConnectDebug() {
        return DebugFlags.isConnectDebug();
    }

    @Override
    public boolean isH5Connected() {
        return isJSConnected();
    }

    /**
     * The roam sync's finish status goes to the chat page, so it is sent only while the page is
     * connected.
     */
    @Override
    public boolean shouldNotifyFinish() {
        return isH5Connected();
    }

    /**
     * Whether the chat connection is open or opening. Only the chat process holds the connection;
     * other processes ask it.
     */
    @Override
    public boolean isConnected() {
        // Only the chat process owns ChatConnector. Any other process reads the connection state
        // through EChatDataSharedHelper.
        if (EChatCoreUtils.isChatProcess()) {
            return ChatConnector.InstanceHolder.getInstance().isConnecting();
        }
        return EChatDataSharedHelper.isConnected();
    }

    /**
     * A null callback throws, while an empty uid or metaData is reported through the callback. The
     * binding itself runs in PushBindTask on an IO thread.
     */
    public void userLogin(@NonNull final String uid, @NonNull final String metaData, @NonNull final StatusCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("The callback must be not null");
        }
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(metaData)) {
            callback.onStatus(false, "Request parameter cannot be empty");
            return;
        }

        ThreadUtils.executeByIo(new PushBindTask(EChatCore.this, callback, uid, metaData));
    }

    /**
     * Reloads the stored VIP binding before comparing, so a binding written by another process is
     * seen. The callback runs synchronously with an empty message.
     */
    public void isLogin(@NonNull String uid, @NonNull final StatusCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("The callback must be not null");
        }
        boolean isLogin = VipMetaDataManager.getInstance().reload().isBoundTo(uid);
        callback.onStatus(isLogin, "");
    }

    public String getVersion() {
        return "RealLib 1.3.4.0";
    }

    /**
     * All credentials except serverEncodingKey must be non-null. serverSignature is the SHA-1 of
     * serverToken, serverAppId and the company id's decimal string. initialized is raised before
     * the preference-init task starts, and the server check runs only in the chat process.
     */
    public void initSDKParams(String appId, String appSecret, String serverToken, String serverAppId,
                              String serverEncodingKey, Long platformCompanyId) {
        ObjectUtils.requireNonNulls(appId, appSecret, serverToken, serverAppId, platformCompanyId);
        DeviceInfoManager.getInstance()
                .setSdkAppId(appId)
                .setPlatformId(platformCompanyId);
        this.appId = appId;
        this.appSecret = appSecret;
        this.serverToken = serverToken;
        this.serverAppId = serverAppId;
        this.serverEncodingKey = serverEncodingKey;
        this.platformCompanyId = platformCompanyId;
        this.serverSignature = EChatCoreUtils.getSHA1(serverToken, serverAppId, platformCompanyId.toString());

        if (DebugFlags.isLogEnabled()) {
            Log.i(LOG_TAG, "SDK init configs -> appId: " + this.appId + " ,\nappSecret: "
                    + (TextUtils.isEmpty(appSecret) ? appSecret : "******") + " ,\nserverToken: "
                    + (TextUtils.isEmpty(serverToken) ? serverToken : "******") + " ,serverAppId: "
                    + serverAppId + " ,\nserverEncodingKey: "
                    + (TextUtils.isEmpty(serverEncodingKey) ? serverEncodingKey : "******") + "\nplatformCompanyId: "
                    + this.platformCompanyId
                    + ",\n current process:" + ProcessManager.getInstance().getCurrentProcessName());
        }
        initialized = true;
        startSpDataInit();
        if (EChatCoreUtils.isChatProcess()) {
            validateSdkConfig();
        }
    }

    /**
     * Hands registerForegroundBoot to DataMigration.start as the Runnable it receives, rather than
     * booting directly.
     */
    public void bootService() {
        // 启动核心服务
        DataMigration.start(new Runnable() {
            @Override
            public void run() {
                registerForegroundBoot();
            }
        });
    }

    public void setJSConnected(boolean connected) {
        this.jsConnected = connected;
    }

    public boolean isJSConnected() {
        return jsConnected;
    }

    // the chat activity's state flags 2 or 4 mean it is active
    public boolean isChatActivityActive() {
        // Masks bits 2 and 4. For example, state 2 gives 2 & 6 = 2, so active; state 1 or 8 gives
        // 0, so inactive; state 6 also counts as active.
        return (ChatActivity.lifecycleState & 6) > 0;
    }

    public void setCurrentCompanyId(long companyId) {
        this.currentCompanyId = companyId;
    }

    public long getCurrentCompanyId() {
        return currentCompanyId;
    }

    public Application getApplication() {
        return Utils.getApp();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The chat process returns its cached value once it is non-empty. Other processes re-read
     * preferences on every call so they pick up ids written elsewhere, defaulting to "".
     */
    public String getVisitorId() {
        if (EChatCoreUtils.isChatProcess()) {
            if (!TextUtils.isEmpty(visitorId)) {
                return visitorId;
            }
            visitorId = getSharedPrefs().getString("kv_visitorid", "");
        } else {
            visitorId = getSharedPrefs().getString("kv_visitorid", "");
        }
        return visitorId;
    }

    public void setVisitorId2(String visitorId) {
        saveVisitorId(visitorId, true);
    }

    @Override
    public void setVisitorId(String visitorId) {
        saveVisitorId(visitorId, true);
    }

    /**
     * With isStore false only the in-memory field changes. Otherwise an empty or null id removes
     * the preference key, any other id is committed, and non-chat processes also push it to the
     * chat process through EChatDataSharedHelper.
     */
    public void saveVisitorId(String visitorId, boolean isStore) {
        this.visitorId = visitorId;
        if (isStore) {
            if (TextUtils.isEmpty(visitorId)) {
                getSharedPrefs().edit().remove("kv_visitorid").commit();
            } else {
                getSharedPrefs().edit().putString("kv_visitorid", visitorId).commit();
            }
            if (!EChatCoreUtils.isChatProcess()) {
                EChatDataSharedHelper.refreshVisitorId(visitorId);
            }
        }
    }

    @WorkerThread
    public String getMetaData() {
        return getMetaDataInternal(false);
    }

    /**
     * Users migrated to the V2 format get metadata from UserInfoManager keyed with serverAppId and
     * serverEncodingKey, and isPush is passed through. Unmigrated users get the metadata reloaded
     * from VipMetaDataManager.
     */
    @WorkerThread
    public String getMetaDataInternal(boolean isPush) {
        if (UserInfoManager.getInstance().isMigratedV2()) {
            return UserInfoManager.getInstance().setAesParams(serverAppId, serverEncodingKey).getMetaData(isPush);
        } else {
            return VipMetaDataManager.getInstance().reload().getMetaData();
        }
    }

    @WorkerThread
    public boolean isMigratedUserV2() {
        // The chat process trusts UserInfoManager's loaded state, while other processes reload it
        // first.
        if (ProcessManager.getInstance().isChatProcess()) {
            return UserInfoManager.getInstance().isMigratedV2();
        } else {
            return UserInfoManager.getInstance().reload().isMigratedV2();
        }
    }

    public String getMyData() {
        return getChatParams().getMyData();
    }

    /**
     * Same caching rule as getVisitorId. In the chat process the first non-empty value is kept
     * until saveEncryptVid replaces it.
     */
    public String getEncryptVid() {
        if (EChatCoreUtils.isChatProcess()) {
            if (!TextUtils.isEmpty(encryptVId)) {
                return encryptVId;
            }
            encryptVId = getSharedPrefs().getString("kv_encryptvid", "");
        } else {
            encryptVId = getSharedPrefs().getString("kv_encryptvid", "");
        }
        return encryptVId;
    }

    public void setEncryptVid(String encryptVID) {
        saveEncryptVid(encryptVID, true);
    }

    /**
     * Mirrors saveVisitorId: empty clears the key, and non-chat processes forward the new value to
     * the chat process.
     */
    public void saveEncryptVid(String encryptVID, boolean isStore) {
        this.encryptVId = encryptVID;
        if (isStore) {

            if (TextUtils.isEmpty(encryptVID)) {
                getSharedPrefs().edit().remove("kv_encryptvid").commit();
            } else {
                getSharedPrefs().edit().putString("kv_encryptvid", encryptVID).commit();
            }
            if (!EChatCoreUtils.isChatProcess()) {
                EChatDataSharedHelper.refreshEncryptVID(encryptVID);
            }
        }
    }

    /**
     * Values of zero or less are ignored, and a null argument fails when unboxed. Otherwise the id
     * is updated in memory, broadcast to non-chat processes and persisted.
     */
    @WorkerThread
    public void setPlatformCompanyIdStored(Long platformId) {
        if (platformId <= 0) {
            return;
        }
        this.platformCompanyId = platformId;
        sendCoreBroadcast("kv_platform_id", platformId);
        getSharedPrefs().edit().putLong("kv_platform_id", platformId).commit();
    }

    /**
     * Updates the in-memory type, broadcasts it as "kv_company_type" to non-chat processes, and
     * commits it to preferences. isSingleVersion reads the in-memory value.
     */
    @WorkerThread
    public void setCompanyType(int type) {
        this.companyVersionType = type;
        sendCoreBroadcast("kv_company_type", type);
        getSharedPrefs().edit().putInt("kv_company_type", type).commit();
    }

    /**
     * Stores the flag locally and sends it as a CHAT_MESSAGE update so that the chat process's
     * receiver sees it too.
     */
    public void setNeverAutoBootService(boolean neverAutoBootService) {
        EChatCustoms.setNeverAutoBootService(neverAutoBootService);
        sendBroadcastUpdate("kv_never_auto_boot_service", neverAutoBootService,
                "com.landaria.echatsdk.action.CHAT_MESSAGE");
    }

    public Long getPlatformCompanyId() {
        return this.platformCompanyId;
    }

    /**
     * In-memory only, unlike setPlatformCompanyIdStored. Values of zero or less are ignored.
     */
    public void setPlatformCompanyId(@NonNull Long platformId) {
        if (platformId <= 0) {
            return;
        }
        this.platformCompanyId = platformId;
    }

    public void setCompanyVersionType(int type) {
        this.companyVersionType = type;
    }

    /**
     * A company version type of 1 puts the SDK in single mode, where openBox and getUnreadCount
     * throw.
     */
    public boolean isSingleVersion() {
        return this.companyVersionType == 1;
    }

    @Override
    public String getServerSignature() {
        return serverSignature;
    }

    /**
     * The handshake's platformSign.
     */
    @Override
    public String getVisitorKey() {
        return getServerSignature();
    }

    /**
     * Uses the same hash inputs as serverSignature but for any company id. For example, companyId
     * 0 or -5 returns "" without hashing.
     */
    public String getSha1ForCompany(long companyId) {
        if (companyId <= 0) {
            return "";
        }
        return EChatCoreUtils.getSHA1(serverToken, serverAppId, String.valueOf(companyId));
    }

    /**
     * The regex captures an optional scheme, up to three slashes and the host name, so a path or
     * port after the host is cut off. Only the main process applies a valid URL. It stores it,
     * derives the H5 URL by inserting "sdkh5" before the first dot (for example a host web.x.y
     * gives websdkh5.x.y), and derives the API host through toApiUrl.
     */
    public void setHost(@NonNull String host) {
        String regex = "^(?:([A-Za-z]+):)?(\\/{0,3})([0-9.\\-A-Za-z]+)";
        boolean isUrl = RegexUtils.isURL(host);
        List<String> groups = RegexUtils.getMatches(regex, host);
        if (EChatCoreUtils.isMainProcess() && isUrl && !groups.isEmpty()) {
            String url = groups.get(0);
            hostUrl = url;
            EChatCustoms.setHostUrl(url);
            if (DebugFlags.isLogEnabled()) {
                LogUtils.wTag(LOG_TAG, StringConcatUtils.concat("update host url：", url));
            }
            getSharedPrefs().edit().putString("extra_websocket_load_url", url).commit();
            setH5Url(url.substring(0, url.indexOf(".")) + "sdkh5" + url.substring(url.indexOf(".")));
            setApiServerHost(toApiUrl(url));
        }
    }

    /**
     * A host change is detected by comparing EChatCustoms' host with the stored one, defaulting to
     * the built-in host when none is stored. On a change the new host, H5 URL and API host are
     * stored, an H5 reset is scheduled for refreshH5Res, the service CDN config is cleared, chats
     * of the old visitor are hidden, and visitor identity is cleared.
     */
    public final void migrateServerHost() {
        if (EChatCoreUtils.isChatProcess()) {
            String hostUrl = EChatCustoms.getHostUrl();
            if (TextUtils.isEmpty(hostUrl)) {
                Log.i("EChat_SS", "2.0 Process: " + ProcessManager.getInstance().getSimpleProcessName()
                        + ", not to set host url");
            } else {
                String oldUrl = getSharedPrefs().getString("extra_websocket_load_url", "https://e.service.example");
                boolean needHandleDb = !hostUrl.equals(oldUrl);
                this.hostUrl = hostUrl;
                // h5Url is recomputed in memory on every run, but it is persisted only when the
                // host changed.
                h5Url = hostUrl.substring(0, hostUrl.indexOf(".")) + "sdkh5" + hostUrl.substring(hostUrl.indexOf("."));
                if (needHandleDb) {
                    getSharedPrefs().edit().putString("extra_websocket_load_url", hostUrl).commit();
                    // 7.1
                    setH5Url(h5Url);
                    String api = toApiUrl(hostUrl);
                    setApiServerHost(api);
                    Log.i("EChat_SS", "7.1 Process: " + ProcessManager.getInstance().getSimpleProcessName()
                            + ", server migration set host url -> " + hostUrl + " ,old host url -> "
                            + oldUrl);
                    Log.i("EChat_SS", "7.1.1 Process: " + ProcessManager.getInstance().getSimpleProcessName()
                            + ", server migration h5res -> " + h5Url + ", api ->" + api);
                    // 7.2
                    synchronized (h5Lock) {
                        h5ResetPending = true;
                    }
                    Log.i("EChat_SS", "7.1.2 Process: " + ProcessManager.getInstance().getSimpleProcessName()
                            + ", server cdn config clear");
                    ConnectManager.getInstance().clearServiceCDN();
                    Log.i("EChat_SS", "7.2 Process: " + ProcessManager.getInstance().getSimpleProcessName()
                            + ", server migration clear h5 flag");
                }
                if (needHandleDb) {
                    // 8. db hide staff visId
                    final String visitorId = getVisitorId();
                    ThreadUtils.executeByIo(new ThreadUtils.Task<Integer>() {
                        @Override
                        public Integer doInBackground() throws Throwable {
                            ChatDao staffDao = getDatabase().getChatDao();
                            Log.e("EChat_SS", "8.  DB handle visitorId -> " + visitorId);
                            return staffDao.updateHideByVisitor(visitorId, 1);
                        }

                        @Override
                        public void onSuccess(Integer result) {
                            Log.e("EChat_SS", "8.  DB handle "
                                    + ProcessManager.getInstance().getSimpleProcessName()
                                    + "is over, result -> " + result);
                        }

                        @Override
                        public void onCancel() {
                            Log.i("EChat_SS", "8.  DB handle "
                                    + ProcessManager.getInstance().getSimpleProcessName()
                                    + " cancel");
                        }

                        @Override
                        public void onFail(Throwable t) {
                            Log.e("EChat_SS", "8.  DB handle "
                                    + ProcessManager.getInstance().getSimpleProcessName()
                                    + " error", t);
                        }
                    });
                }
                if (needHandleDb) {
                    // clear old server data
                    Log.i("EChat_SS", "9.  Process: " + ProcessManager.getInstance().getSimpleProcessName()
                            + ", clear old server visitor flags");
                    // Clearing both ids forces the new server to issue a fresh visitor identity,
                    // and clears the cached fields that getVisitorId and getEncryptVid would
                    // otherwise keep returning in this process.
                    encryptVId = "";
                    visitorId = "";
                    getSharedPrefs().edit().remove("kv_encryptvid").commit();
                    getSharedPrefs().edit().remove("kv_visitorid").commit();
                }
            }
        }
    }

    /**
     * Null or empty URLs are ignored, so a failed toApiUrl derivation (which returns "") leaves
     * the previous host in place.
     */
    @Override
    public void setApiServerHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        apiServerHost = url;
        getSharedPrefs().edit().putString("kv_api_server_host", apiServerHost).commit();
    }

    /**
     * Same caching rule as getVisitorId, with the built-in host as the default when nothing is
     * stored.
     */
    public String getHostUrl() {
        if (EChatCoreUtils.isChatProcess()) {
            if (!TextUtils.isEmpty(hostUrl)) {
                return hostUrl;
            }
            hostUrl = getSharedPrefs().getString("extra_websocket_load_url", "https://e.service.example");
        } else {
            hostUrl = getSharedPrefs().getString("extra_websocket_load_url", "https://e.service.example");
        }

        return hostUrl;
    }

    public String toApiUrl(String host) {
        return buildApiUrl(host, "https");
    }

    /**
     * A host without a leading "http" gets the given scheme prepended. The first element of the
     * first regex match then gets "api" inserted before its first dot; for example an element
     * web.x.y becomes webapi.x.y. A string that does not match returns "".
     */
    public String buildApiUrl(String host, String schema) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        if (!host.startsWith("http")) {
            host = schema + "://" + host;
        }
        String regex = "^(.*:)//([A-Za-z0-9\\-\\.]+)(:[0-9]+)?(.*)$";
        List<List<String>> urls = RegexUtils.getMatcheAllGroups(regex, host);
        if (urls.isEmpty()) {
            return "";
        }
        List<String> url = urls.get(0);
        if (url.isEmpty()) {
            return "";
        }
        if (url.size() >= 1) {
            String domain = url.get(0);
            return domain.substring(0, domain.indexOf(".")) + "api" + domain.substring(domain.indexOf("."));
        }
        return "";
    }

    public String getH5Url() {
        if (EChatCoreUtils.isChatProcess()) {
            if (!TextUtils.isEmpty(h5Url)) {
                return h5Url;
            }
            h5Url = getSharedPrefs().getString("extra_H5_url", "");
        } else {
            h5Url = getSharedPrefs().getString("extra_H5_url", "");
        }
        return h5Url;
    }

    @Override
    public String getApiUrl() {
        // The chat process loads the stored host at most once under the class lock, with the
        // built-in API host as the default. Other processes re-read it on every call.
        if (EChatCoreUtils.isChatProcess()) {
            if (TextUtils.isEmpty(apiServerHost)) {
                synchronized (EChatCore.class) {
                    if (TextUtils.isEmpty(apiServerHost)) {
                        apiServerHost = getSharedPrefs().getString("kv_api_server_host", "https://eapi.service.example");
                    }
                }
            }
        } else {
            apiServerHost = getSharedPrefs().getString("kv_api_server_host", "https://eapi.service.example");
        }
        if (DebugFlags.isLogEnabled()) {
            Log.d(LOG_TAG, "API Server url:" + apiServerHost);
        }

        if (apiServerHost.startsWith("http://") || apiServerHost.startsWith("https://")) {
            return apiServerHost;
        }
        return "https://" + apiServerHost;
    }

    /**
     * The API base URL the tasks build their requests on.
     */
    @Override
    public String getSessionId() {
        return getApiUrl();
    }

    public final void setH5Url(String h5Url) {
        this.h5Url = h5Url;
        getSharedPrefs().edit().putString("extra_H5_url", h5Url).commit();
    }

    public EChatDatabase getDatabase() {
        return EChatDatabase.getInstance(getApplication());
    }

    /**
     * Each repository getter wraps the corresponding DAO from EChatDatabase through the two
     * getInstance factories named here.
     */
    public ChatMessageRepository getMessageRepository() {
        return ChatMessageRepository.getInstance(MessageRepositoryImpl.getInstance(getDatabase().getChatMessageDao()));
    }

    public ConfigMessageRepository getSessionRepository() {
        return ConfigMessageRepository.getInstance(MessageRepositoryImpl2.getInstance(getDatabase().getConfigMessageDao()));
    }

    public ValidatingChatDataSource getChatRepository() {
        return ValidatingChatDataSource.getInstance(ChatRepository.getInstance(getDatabase().getChatDao()));
    }

    public StaffsRepository getStaffsRepository() {
        return StaffsRepository.getInstance(StaffRepository2.getInstance(getDatabase().getStaffDao()));
    }

    public CachingFileDataSource getMediaRepository() {
        return CachingFileDataSource.getInstance(FileRepository.getInstance(getDatabase().getFileDataDao()));
    }

    public WaitGetRepository2 getBoxRepository() {
        return WaitGetRepository2.getInstance(WaitGetRepository.getInstance(getDatabase().getWaitGetDao()));
    }

    public H5DataRepository getMessageBoxRepository() {
        return H5DataRepository.getInstance(H5DataStoreImpl.getInstance(getDatabase().getH5DataDao()));
    }

    public TalkRepository getChatInfoRepository() {
        return TalkRepository.getInstance(TalkDataSourceImpl.getInstance(getDatabase().getTalkDao()));
    }

    /**
     * Every preference key used in this class lives in this one multi-process store, which is how
     * values written in one process are visible to the others.
     */
    @Override
    public MultiProcessSharedPreferences getSharedPrefs() {
        return MultiProcessSharedPreferences.getInstance("EChatSP");
    }

    @Override
    public VipMetaDataManager getMetaDataBind() {
        return VipMetaDataManager.getInstance();
    }

    @Override
    public String getCompanyKey() {
        return appId;
    }

    @Override
    public String getAppKey() {
        return appSecret;
    }

    /**
     * A null argument clears the existing config in place. A non-null one copies myData, visEvt,
     * echatTag and routeEntranceId into the held object, so callers holding that object see the
     * update and its other fields are left as they were.
     */
    @Override
    public void setChatParams(ChatParamConfig params) {
        if (params == null) {
            if (chatParamConfig != null) {
                chatParamConfig.clear();
            }
        } else {
            if (chatParamConfig == null) {
                chatParamConfig = new ChatParamConfig();
            }
            chatParamConfig.setMyData(params.getMyData());
            chatParamConfig.setVisEvt(params.getVisEvt());
            chatParamConfig.setEchatTag(params.getEchatTag());
            chatParamConfig.setRouteEntranceId(params.getRouteEntranceId());
        }
    }

    @Override
    public void setExtraParams(ExtraParamConfig extraParamConfig) {
        this.extraParamConfig = extraParamConfig;
    }

    @Override
    public ChatParamConfig getChatParams() {
        // Only the chat process holds the live config; other processes fetch a copy through
        // EChatDataSharedHelper.
        if (EChatCoreUtils.isChatProcess()) {
            return chatParamConfig;
        } else {
            return EChatDataSharedHelper.getChatParamConfig();
        }
    }

    @Override
    public ExtraParamConfig getExtraParams() {
        // Outside the chat process this only warns and still returns the local field, which is set
        // only by setExtraParams in this same process.
        if (!EChatCoreUtils.isChatProcess()) {
            Log.w("EChat_Core", "extra param config on other process");
        }
        return extraParamConfig;
    }

    public VisEvt getVisEvt() {
        return visEvt;
    }

    /**
     * Moves the visitor event out of the chat params so it is consumed once. It requires
     * chatParamConfig to be non-null, which initChatParamConfig ensures in the chat process.
     */
    public void transferVisEvt() {
        VisEvt visEvt = chatParamConfig.getVisEvt();
        chatParamConfig.setVisEvt(null);
        this.visEvt = visEvt;
    }

    /**
     * Empty values are ignored. Non-chat processes forward the language as LanguageManager reports
     * it after setting, so both processes agree on the normalised value.
     */
    @WorkerThread
    public void setLan(String lan) {
        if (TextUtils.isEmpty(lan)) {
            return;
        }
        LanguageManager languageManager = LanguageManager.getInstance();
        languageManager.setLanguage(lan);
        if (!EChatCoreUtils.isChatProcess()) {
            EChatDataSharedHelper.setLan(languageManager.getLanguage());
        }
    }

    @Override
    public String getLanguage() {
        return LanguageManager.getInstance().getLanguage();
    }

    /**
     * The language sent as "lan".
     */
    @Override
    public String getTalkId() {
        return getLanguage();
    }

    @Override
    public void setWorkOrderToken(WorkOrderToken params) {
        this.workOrderToken = params;
    }

    @Override
    public WorkOrderToken getWorkOrderToken() {
        return workOrderToken;
    }

    public void disableDefaultNotification(boolean disableDefaultNotification) {
        this.defaultNotificationDisabled = disableDefaultNotification;
    }

    public boolean isDefaultNotificationDisabled() {
        return defaultNotificationDisabled;
    }

    public boolean isHideStaticNotification() {
        return hideNotification;
    }

    public boolean isKeepService() {
        return keepService;
    }

    public void stopService(Context context) {
        ServiceBooter.bootCoreServiceFromUi(context);
    }

    /**
     * Type 2 only checks whether to boot the dual service, and type 1 always boots the core
     * service. Any other type picks one of these by the never-auto-boot flag.
     */
    public void startCommunication(Context context, int type) {
        if (type == 2) {
            ServiceBooter.checkBootDualService(context);
        } else if (type == 1) {
            ServiceBooter.bootService(context, hideNotification);
        } else {
            if (EChatCustoms.isNeverAutoBootService()) {
                ServiceBooter.checkBootDualService(context);
            } else {
                ServiceBooter.bootService(context, hideNotification);
            }
        }
    }

    public void closeCommunication(Context context) {
        ServiceBooter.stopAllServices(context);
    }

    /**
     * Both this and timedUpdate write the same periodPull flag.
     */
    @Deprecated
    public void periodPullInformation(boolean pull) {
        this.periodPull = pull;
    }

    public void timedUpdate(boolean update) {
        this.periodPull = update;
    }

    public void closeConnection(@Nullable final StatusCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("The callback must be not null");
        }
        ThreadUtils.executeByIo(new ThreadUtils.Task<Boolean>() {

            @Override
            public Boolean doInBackground() throws Throwable {
                if (EChatCoreUtils.isChatProcess()) {
                    ChatConnector.InstanceHolder.getInstance().abortConnect().destroyConnection();
                    return true;
                }
                return EChatDataSharedHelper.closeConnection();
            }

            @Override
            public void onSuccess(Boolean result) {
                if (result == null) {
                    result = false;
                }
                callback.onStatus(result, result ? "close connection successful" : "error");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {
                // Exceptions thrown by the connector or the helper are reported as a failure
                // carrying the exception message.
                callbackOnUiThread(callback, false, t.getMessage());
            }
        });
    }

    /**
     * In the chat process the connection is torn down before the tables are emptied, so no
     * incoming traffic writes to them mid-wipe. Every key in the shared preferences is cleared,
     * visitor ids and visEvt are reset, and a fresh ChatParamConfig is created. The in-memory
     * host, H5 and API fields keep their values.
     */
    @WorkerThread
    public void clearAll() {
        if (EChatCoreUtils.isChatProcess()) {
            ChatConnector.InstanceHolder.getInstance().abortConnect().destroyConnection();
            EChatDatabase database = getDatabase();
            database.getChatMessageDao().deleteAllMessages();
            database.getStaffDao().deleteAll();
            database.getFileDataDao().deleteAllFiles();
            database.getChatDao().deleteAll();
            database.getConfigMessageDao().deleteAll();
            database.getTalkDao().clearAll();
            getSharedPrefs().edit().clear().commit();
            encryptVId = "";
            visitorId = "";
            visEvt = null;
            chatParamConfig = new ChatParamConfig();
        } else {
            EChatDataSharedHelper.clearAll();
        }
    }

    /**
     * Only the chat process keeps the value here. Other processes forward it, leaving their own
     * field, and therefore isNonNotificationVibrate in that process, unchanged.
     */
    public void setNonNotificationVibrate(boolean need) {
        if (EChatCoreUtils.isChatProcess()) {
            nonNotificationVibrate = need;
        } else {
            EChatDataSharedHelper.setNonNotificationVibrate(need);
        }
    }

    @Override
    public boolean isNonNotificationVibrate() {
        return nonNotificationVibrate;
    }

    public void closeAllChats(String metaData, @Nullable final StatusCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("The callback must be not null");
        }
        ThreadUtils.executeByIo(new CloseAllChatsTask(this, metaData, callback));
    }

    /**
     * A null or non-positive id falls back to the configured platformCompanyId, and a null context
     * falls back to the application context.
     */
    public void openChat(Context context, @NonNull Long platformCompanyId, ChatParamConfig params, ExtraParamConfig config) {
        if (platformCompanyId == null || platformCompanyId <= 0) {
            platformCompanyId = this.platformCompanyId;
        }
        if (context == null) {
            context = getApplication().getApplicationContext();
        }
        ChatActivity.launch(context, platformCompanyId.longValue(), 0, params, config);
    }

    public void openChat(Context context, ChatParamConfig params, ExtraParamConfig config) {
        openChat(context, null, params, config);
    }

    public void openBox(Context context, Bundle bundle) {
        if (context == null) {
            context = getApplication().getApplicationContext();
        }
        if (!isSingleVersion()) {
            MessageBoxActivity.start(context, bundle);
        } else {
            throw new UnsupportedOperationException("Single version, please don't call this method");
        }
    }

    /**
     * Unlike userLogin, empty arguments throw here. A missing network is reported immediately on
     * the UI thread; the remaining checks and the HTTP call run on one IO thread.
     */
    @SuppressLint("MissingPermission")
    public void anonymous2Vip(@NonNull final String uid, @NonNull final String metaData, @NonNull final StatusCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("The callback is not null");
        }
        if (TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("The uid is not null");
        }
        if (TextUtils.isEmpty(metaData)) {
            throw new IllegalArgumentException("The metaData is not null");
        }
        if (!NetworkUtils.isConnected()) {
            callbackOnUiThread(callback, false, "The network is not connected");
            return;
        }

        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {

            @Override
            public String doInBackground() throws Throwable {
                // A user already bound to this uid and marked VIP is rejected before any request
                // is made.
                boolean isBindAnonymous = VipMetaDataManager.getInstance().reload().isBoundTo(uid);
                boolean isVip = VipMetaDataManager.getInstance().isVip();
                if (isBindAnonymous && isVip) {
                    callbackOnUiThread(callback, false, "The user is VIP now!");
                    return null;
                }
                boolean isConnect;
                if (EChatCoreUtils.isChatProcess()) {
                    isConnect = ChatConnector.InstanceHolder.getInstance().isConnecting();
                } else {
                    isConnect = EChatDataSharedHelper.isConnected();
                }
                // Binding requires the chat connection to be open or opening.
                if (!isConnect) {
                    callbackOnUiThread(callback, false, "Please close connection");
                    return null;
                }

                bindAnonymousToVip(uid, metaData, callback);
                return null;
            }

            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {
                callbackOnUiThread(callback, false, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Posts the credentials, encryptVId and metaData with from "3", synchronously. On a successful
     * result the callback fires first and the local VIP binding is updated afterwards. A non-2xx
     * response calls the callback directly on this worker thread, while the other outcomes are
     * posted to the UI thread.
     */
    @WorkerThread
    public final void bindAnonymousToVip(@NonNull String uid, @NonNull String metaData, @NonNull final StatusCallback callback) {
        String url = getApiUrl() + "/chatapi/sdkbavr";
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("appId", getCompanyKey());
        builder.add("appSecret", getAppKey());
        builder.add("encryptVId", getEncryptVid());
        builder.add("metaData", metaData);
        builder.add("from", "3");
        FormBody body = builder.build();
        Request request = new Request.Builder().url(url).post(body).build();
        OkHttpClient client = RequestUtils.getInstance(getApplication()).getOkHttpClient();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String string = response.body().string();
                Result<String> result = BaseModel.parseObject(string, Result.class);
                if (result.isSuccessful()) {
                    callbackOnUiThread(callback, true, "successful");
                    // refresh metadata
                    getMetaDataBind().bind(uid, metaData);
                } else {
                    callbackOnUiThread(callback, false, "failed");
                }
            } else {
                response.close();
                callback.onStatus(false, "request error");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "anonymous2VipHttpApi error", e);
            callbackOnUiThread(callback, false, e.getLocalizedMessage());
        }
    }

    /**
     * Argument and network checks mirror anonymous2Vip. The route switch itself runs in the chat
     * process, or is requested from it through EChatDataSharedHelper.
     */
    @SuppressLint("MissingPermission")
    public void gotoOtherRouteChat(@NonNull final String echatTag, @NonNull final StatusCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("The callback is not null");
        }
        if (TextUtils.isEmpty(echatTag)) {
            throw new IllegalArgumentException("The echatTag is not null");
        }
        if (!NetworkUtils.isConnected()) {
            callbackOnUiThread(callback, false, "The network is disconnect");
            return;
        }

        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {

            @Override
            public String doInBackground() throws Throwable {
                if (EChatCoreUtils.isChatProcess()) {
                    switchRoute(echatTag, callback);
                } else {
                    Pair<Boolean, String> booleanStringPair = EChatDataSharedHelper.gotoOtherRoute(echatTag);
                    callbackOnUiThread(callback, booleanStringPair.first, booleanStringPair.second);
                }
                return null;
            }

            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {
                Log.i(LOG_TAG, "goto other route chat: ", t);
                callbackOnUiThread(callback, false, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Requires an open or opening connection and a chat for the current visitor and platform
     * company. An ET109 route-change message is sent only when the chat's status is 2. Each
     * outcome reaches the callback through notifyStatus.
     */
    public void switchRoute(String echatTag, final StatusCallback callback) {
        if (!ChatConnector.InstanceHolder.getInstance().isConnecting()) {
            notifyStatus(callback, false, "The connection is disconnect");
            return;
        }
        Chat chat = getChatRepository().findByVisitorAndCompany(getVisitorId(), getPlatformCompanyId().longValue());
        if (chat == null) {
            notifyStatus(callback, false, "No Chat");
            return;
        }
        if (chat.getChatStatus() == 2) {
            ET109Message message = new ET109Message();
            message.setEchatTag(echatTag);
            message.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
            // The resolution is sent as width "x" height in pixels, for example "1080x2340".
            message.setScreenResolution(ScreenUtils.getScreenWidth() + "x" + ScreenUtils.getScreenHeight());
            message.setEchatTag(echatTag);
            message.setChatLaunchFrom("0");
            message.setCompanyId(getPlatformCompanyId());
            message.setChangeRoute(1);
            ChatConnector.InstanceHolder.getInstance().sendMessage(message, new IConnectManager.SendCallback() {
                @Override
                public void onStatus(boolean status, String statusMsg) {
                    notifyStatus(callback, status, statusMsg);
                }
            });
        } else {
            notifyStatus(callback, false, "The Chat is offline");
        }
    }

    public void sendVisEvt(@NonNull final Long platformId, @NonNull VisEvt visEvt, @NonNull final StatusCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("The callback is not null");
        }
        if (visEvt == null) {
            callback.onStatus(false, "VisEvt cannot be empty");
            return;
        }
        ThreadUtils.executeByIo(new VisitorEventTask(this, platformId, visEvt, callback));
    }

    public void sendTextMessage(final Long platformCompanyId, @NonNull String content, @NonNull final StatusCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("The callback is not null");
        }
        if (TextUtils.isEmpty(content)) {
            callback.onStatus(false, "The content cannot be empty");
            return;
        }
        ThreadUtils.executeByIo(new SendMessageTask(this, platformCompanyId, content, callback));
    }

    /**
     * Performs a blocking HTTP call, so it must run off the main thread. A 2xx response returns
     * the raw body. A non-2xx response returns a JSON object with successful false and an errorMsg
     * ending in the HTTP code. An exception returns JSON carrying its message, or "" if even that
     * JSON cannot be built.
     */
    public String getFileUploadInfo(@NonNull Integer fileType, Integer voiceDuration) {
        if (fileType == null) {
            throw new IllegalArgumentException("FileType is not empty");
        }
        String url = getApiUrl() + "/chatapi/sdkguctf";
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("appId", getCompanyKey());
        builder.add("appSecret", getAppKey());
        builder.add("fileType", String.valueOf(fileType));
        builder.add("encryptVId", getEncryptVid());
        String metaData = getMetaData();
        // metaData is sent only when present, and voiceDuration only when non-null.
        if (!TextUtils.isEmpty(metaData)) {
            builder.add("metaData", metaData);
        }
        builder.add("from", "3");
        if (voiceDuration != null) {
            builder.add("voiceDuration", voiceDuration.toString());
        }
        FormBody body = builder.build();
        Request request = new Request.Builder().url(url).post(body).build();
        OkHttpClient client = RequestUtils.getInstance(getApplication()).getOkHttpClient();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
            response.close();
            return new JSONObject().put("successful", false)
                    .put("errorMsg", "\u8bf7\u6c42\u5931\u8d25 http code:" + response.code()).toString();
        } catch (Exception e) {
            Log.e(LOG_TAG, "getFileUploadInfo error", e);
            String error = "";
            try {
                error = new JSONObject().putOpt("successful", Boolean.FALSE)
                        .putOpt("errorMsg", e.getLocalizedMessage()).toString();
            } catch (JSONException ignored) {
            }
            return error;
        }
    }

    /**
     * Deletes the type-1 file records before deleting the files on disk. The return value reflects
     * only the directory deletion.
     */
    @WorkerThread
    public boolean clearInternalImages() {
        getMediaRepository().deleteFilesByType(1);
        return FileUtils.deleteAllInDir(EChatMediaUtils.getImageDstFilePath());
    }

    /**
     * Returns the total length reported by FileUtils for the image directory.
     */
    public Long getInternalImagesSize() {
        return FileUtils.getLength(EChatMediaUtils.getImageDstFilePath());
    }

    public boolean clearInternalVideos() {
        getMediaRepository().deleteFilesByType(3);
        return FileUtils.deleteAllInDir(EChatCoreUtils.getVideoDstFilePath());
    }

    public Long getInternalVideosSize() {
        return FileUtils.getLength(EChatCoreUtils.getVideoDstFilePath());
    }

    /**
     * Runs LoginTask on an IO thread with the given push info. setPushInfo uses it to bind push
     * info in the chat process.
     */
    public void remoteBind(String pushInfo, @NonNull StatusCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("The callback must be not null");
        }
        ThreadUtils.executeByIo(new LoginTask(this, pushInfo, callback));
    }

    public void registerUserChangeStatus(OnUserStatusChangedListener listener) {
        UserStatusReceiver.getInstance().registerListener(listener);
    }

    public void unregisterUserChangeStatus(OnUserStatusChangedListener listener) {
        UserStatusReceiver.getInstance().unregisterListener(listener);
    }

    /**
     * Rejects an empty uid and any uid that has no binding. It starts closing all chats with the
     * still-current metadata, then on an IO thread sends an asynchronous logout request, unbinds
     * the uid, closes the connection, clears visitor ids and reports success.
     */
    public void userLogout(@NonNull final String uid, @NonNull final StatusCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("The callback must be not null");
        }
        if (TextUtils.isEmpty(uid)) {
            callback.onStatus(false, "Request parameter cannot be empty");
            return;
        }

        if (!VipMetaDataManager.getInstance().hasBinding(uid)) {
            callback.onStatus(false, "Please do not repeat logout");
            return;
        }
        final VipMetaDataManager manager = VipMetaDataManager.getInstance();
        closeAllChats(getMetaData(), new StatusCallback() {
            @Override
            public void onStatus(boolean status, String statusMsg) {
                LogUtils.iTag(LOG_TAG, statusMsg);
            }
        });
        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {

            @Override
            public String doInBackground() throws Throwable {
                String pushInfo = "";
                // Push info bound to this uid takes precedence; otherwise the core's own push info
                // is used. When both are empty, no logout request is sent.
                if (TextUtils.isEmpty(manager.setUid(uid).getPushInfo())) {
                    pushInfo = getPushInfo();
                } else {
                    pushInfo = manager.setUid(uid).getPushInfo();
                }
                if(!TextUtils.isEmpty(pushInfo)){
                    String url = getApiUrl() + "/chatapi/sdkLogout/1.0";
                    final String metaData = getMetaData();
                    final String finalPushInfo = pushInfo;
                    // The request is fire-and-forget. Its outcome is only logged, and the user is
                    // reported as logged out without waiting for it. metaData is sent when
                    // available, and otherwise encryptVId with from "3".
                    RequestUtils.getInstance(getApplication().getApplicationContext()).requestAsyn(url, 2, new HashMap<String, String>() {{
                                put("appId", getAppIdOf(EChatCore.this));
                                put("appSecret", getAppKey());
                                if (TextUtils.isEmpty(finalPushInfo)) {
                                    put("pushInfo", "");
                                } else {
                                    put("pushInfo", finalPushInfo);
                                }
                                if (!TextUtils.isEmpty(metaData)) {
                                    put("metaData", metaData);
                                } else {
                                    if (!TextUtils.isEmpty(getEncryptVid())) {
                                        put("encryptVId", getEncryptVid());
                                        put("from", "3");
                                    }
                                }
                            }},
                            new RequestUtils.ReqCallBack<String>() {
                                @Override
                                public void onReqSuccess(String result) {
                                    try {
                                        Result<String> logoutResult = BaseModel.parseObject(result, Result.class);
                                        LogUtils.iTag(LOG_TAG, "unbind metaData - pushinfo " + (logoutResult.isSuccessful() ? "successful" : "failed"));
                                    } catch (Exception e) {
                                        LogUtils.eTag(LOG_TAG, e);
                                    }
                                }

                                @Override
                                public void onReqFailed(String errorMsg) {
                                    LogUtils.eTag(LOG_TAG, "unbind metaData - pushinfo request error", errorMsg);
                                }
                            });
                }
                // clear metaData
                manager.unbind(uid);
                // clear connection
                EChatDataSharedHelper.closeConnection();
                // Passing null removes the stored visitor and encrypted visitor ids, so the next
                // session starts as a new visitor.
                setVisitorId2(null);
                setEncryptVid(null);
                callbackOnUiThread(callback, true, "clear user info successful");
                return null;
            }

            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(Throwable t) {
                callbackOnUiThread(callback, false, t.getLocalizedMessage());
            }
        });
    }

    public void setUserInfo(@NonNull UserInfo userInfo) {
        UserInfoManager.getInstance().setAesParams(serverAppId, serverEncodingKey).setUserInfo(userInfo);
    }

    public void clearUserInfo() {
        UserInfoManager.getInstance().setAesParams(serverAppId, serverEncodingKey).clearUserInfo();
    }

    public UserInfo getUserInfo() {
        return UserInfoManager.getInstance().setAesParams(serverAppId, serverEncodingKey).getUserInfo();
    }

    /**
     * Outside the chat process the value is stored locally and forwarded to the chat process, with
     * no remote bind here. In the chat process it is bound remotely (asynchronously) and then
     * committed to preferences.
     */
    @WorkerThread
    public void setPushInfo(String pushInfo) {
        if (!EChatCoreUtils.isChatProcess()) {
            this.pushInfo = pushInfo;
            if (DebugFlags.isLogEnabled()) {
                Log.i(LOG_TAG, "EChat SDK PushInfo refresh to UI process");
            }
            EChatDataSharedHelper.refreshPushInfo(pushInfo);
            return;
        }
        if (DebugFlags.isLogEnabled()) {
            Log.i(LOG_TAG, "EChat SDK PushInfo handle -> " + pushInfo);
        }
        this.pushInfo = pushInfo;
        remoteBind(pushInfo, new StatusCallback() {
            @Override
            public void onStatus(boolean status, String statusMsg) {
                if (DebugFlags.isLogEnabled()) {
                    Log.i(LOG_TAG, "PushInfo remote bind metaData <-> pushInfo: " + status + ", " + statusMsg);
                }
            }
        });
        getSharedPrefs().edit().putString("kv_pushinfo", pushInfo).commit();
    }

    /**
     * The chat process returns the field loaded by initChatParamConfig or set by setPushInfo.
     * Other processes read the committed preference.
     */
    @WorkerThread
    public String getPushInfo() {
        if (EChatCoreUtils.isChatProcess()) {
            Log.i(LOG_TAG, "getPushInfo: chat process " + pushInfo);
            return pushInfo;
        }
        return getSharedPrefs().getString("kv_pushinfo", "");
    }

    /**
     * The uid must equal the currently bound uid after a fresh reload; otherwise the callback
     * reports a mismatch and no request runs.
     */
    public void updateMetaData(@NonNull String uid, @NonNull final String metaData, @NonNull final StatusCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("The callback must be not null");
        }
        if (TextUtils.isEmpty(uid)) {
            callback.onStatus(false, "Request parameter cannot be empty");
            return;
        }
        if (!uid.equals(VipMetaDataManager.getInstance().reload().getCurrentUid())) {
            callback.onStatus(false, "The uid is inconsistent with the current");
            return;
        }
        ThreadUtils.executeByIo(new UpdateMetaDataTask(this, metaData, callback));
    }

    @Deprecated
    public void setImageLoader(EChatImageLoader imageLoader) {
        EChatImageUtils.setImageLoader(imageLoader);
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isVip() {
        return this.vip;
    }

    /**
     * Accepts only 1, 0, 4 or -1 and returns false for anything else, leaving the old value. Other
     * processes' getOrientation reads the chat process's value rather than this field.
     */
    public boolean setOrientation(int orientation) {
        if (orientation != 1 && orientation != 0 && orientation != 4 && orientation != -1) {
            return false;
        }
        this.orientation = orientation;
        return true;
    }

    @Override
    public int getOrientation() {
        if (EChatCoreUtils.isChatProcess()) {
            return orientation;
        } else {
            return EChatDataSharedHelper.getOrientation();
        }
    }

    /**
     * The requested screen orientation of the SDK's screens.
     */
    @Override
    public int getScreenType() {
        return getOrientation();
    }

    /**
     * Sums unread counts for the current visitor, directly from the chat database in the chat
     * process or through EChatDataSharedHelper elsewhere.
     */
    @WorkerThread
    public int getAllUnreadCount() {
        if (EChatCoreUtils.isChatProcess()) {
            return getChatRepository().sumUnreadCount(getVisitorId());
        } else {
            return EChatDataSharedHelper.getAllUnreadCount(getVisitorId());
        }
    }

    /**
     * In single mode this throws instead of returning a count.
     */
    @WorkerThread
    public int getUnreadCount(long companyId) {
        if (!isSingleVersion()) {
            if (EChatCoreUtils.isChatProcess()) {
                return getChatRepository().getUnreadCount(getVisitorId(), companyId);
            } else {
                return EChatDataSharedHelper.getUnreadCount(companyId);
            }
        } else {
            throw new UnsupportedOperationException("Single version, please don't call this method");
        }
    }

    public boolean isAmapAvailable() {
        return amapAvailable;
    }

    /**
     * Raised by validateSdkConfig when the index URL changed; it stays true until
     * resetH5ResUpdated is called.
     */
    public boolean isH5ResUpdated() {
        return h5ResUpdated;
    }

    public void resetH5ResUpdated() {
        this.h5ResUpdated = false;
    }
}
