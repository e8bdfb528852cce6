/*
 * Collects app log records and a device-info record, stores them in a local database and shared
 * preferences, and uploads them over HTTP from one background HandlerThread. Public collect calls
 * hand tasks to mExecutor, which is built on the same handler. internalCollectLog writes a record
 * to the database and to an in-memory queue, then posts a config message that carries the upload
 * message code. handleMessage therefore fetches the remote LogConfig first and then runs
 * uploadLogs. The fetched config decides whether logs are collected or sent at all, and failed
 * uploads are retried by posting the upload message again after a delay.
 */
package com.landaria.echatsdk.logs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landaria.echatsdk.core.utils.DeviceInfoManager;
import com.landaria.echatsdk.core.utils.DeviceUtils;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.landaria.echatsdk.core.utils.GsonNumberFix;
import com.blankj.utilcode.util.GsonUtils;
import com.landaria.echatsdk.core.utils.MapDeserializerDoubleFix;
import com.blankj.utilcode.util.ObjectUtils;
import com.landaria.echatsdk.core.utils.ProcessManager;
import com.blankj.utilcode.util.SPUtils;
import com.landaria.echatsdk.core.utils.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.core.utils.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.logs.db.IntervalType;
import com.landaria.echatsdk.logs.db.LRDataBase;
import com.landaria.echatsdk.logs.db.LogAction;
import com.landaria.echatsdk.logs.db.LogRecord;
import com.landaria.echatsdk.logs.db.LogType;
import com.landaria.echatsdk.logs.net.HttpCase;
import com.landaria.echatsdk.logs.net.IHttp;
import com.landaria.echatsdk.logs.net.ResponseHandler;
import com.landaria.echatsdk.logs.net.Result;
import com.landaria.echatsdk.logs.net.TempResult;
import com.landaria.echatsdk.logs.pub.LogContent;
import com.landaria.echatsdk.logs.thread.HandlerThreadExecutor;
import com.landaria.echatsdk.utils.privacy.CrashUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Singleton that is also the Callback of its own background Handler; handleMessage serves the
 * config-refresh code and the upload code, and only logs any other code.
 */
public class LogManager implements Handler.Callback {

    private static final String TAG = "EChat_OLog";

    /**
     * Holder idiom: the instance is created the first time getInstance touches this class, and JVM
     * class initialisation makes that happen once.
     */
    private static class LogHolder {
        private static LogManager instance = new LogManager();
    }

    /**
     * Times are in milliseconds: GET_CONFIG_INTERVAL is 1000*60*10 = 600000 (ten minutes),
     * UPDATE_LOG_TIMEOUT is 10000 (ten seconds) and UPDATE_LOG_INTERVAL is 60000 (one minute). The
     * RESULT_, TRY_AGAIN, CANCEL and DNS_ERROR codes are the return values of the exchange
     * methods.
     */
    private static class Constants {
        private static final String SP_NAME = "echat_public_log";
        private static final String SP_KEY_DEVICE_INFO = "echat_device_info";
        private static final String SP_KEY_PUBLIC_NEED_UPLOAD = "echat_public_need_upload";

        /**
         * Caps the failed requests in one normal-log pass, and the retries of the public
         * device-info upload before it gives up.
         */
        private static final int ALLOW_FAIL_COUNT = 3;
        public static final long GET_CONFIG_INTERVAL = 1000 * 60 * 10;
        public static final long UPDATE_LOG_TIMEOUT = 1000 * 10;
        public static final long UPDATE_LOG_INTERVAL = 1000 * 60;
        private static final int HANDLER_UPDATE_PERMISSION = 0x01;
        private static final int HANDLER_UPLOAD_LOGS = 0x02;

        private static final String URL_PATH_CONFIG = "/config/sdk_config/sdk_logs.json";
        /**
         * Filled with the platform id by String.format, so id 42 gives
         * "/config/sdk_config/sdk_logs_42.json".
         */
        private static final String URL_PATH_CONFIG_BY_COMPANY = "/config/sdk_config/sdk_logs_%d.json";
        private static final String URL_PATH_PUBLIC_LOGS = "/logupload/sys/oss/logs/lcd";
        private static final String URL_PATH_NORMAL_LOGS = "/logupload/sys/oss/logs/alo";

        private static final int RESULT_SUCCESS = 0;
        private static final int RESULT_FAIL = 1;
        private static final int TRY_AGAIN = 2;
        private static final int CANCEL = 3;
        private static final int DNS_ERROR = 4;
    }

    /**
     * Supplies the visitor id, staff id and H5 version that are copied into new log records and
     * into the device info; any of them may return null.
     */
    public interface InfoSource {
        @Nullable
        String visitorId();
        @Nullable
        String staffId();
        @Nullable
        String h5Version();
    }


    public static LogManager getInstance() {
        return LogHolder.instance;
    }

    /**
     * Shared by both log helpers at the end of the class; while false they print nothing.
     */
    public static boolean debug = false;

    public static void setDebug(boolean debug) {
        LogManager.debug = debug;
    }

    public static boolean httpDebug = false;

    public static void setHttpDebug(boolean httpDebug) {
        LogManager.httpDebug = httpDebug;
    }

    /**
     * Registers adapters for Double and for Map<String, Object> so numbers are read through the
     * core number fixes, and turns off HTML escaping so characters such as < and = stay literal in
     * the uploaded JSON.
     */
    private Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new GsonNumberFix())
            .registerTypeAdapter(GsonUtils.getMapType(String.class, Object.class), new MapDeserializerDoubleFix())
            .disableHtmlEscaping().create();

    private final IHttp mHttpClient;
    private final HandlerThreadExecutor mExecutor;
    /**
     * Volatile so the double-checked creation in getLRDatabase never hands out a half-built
     * instance.
     */
    private volatile LRDataBase mLRDataBase;
    private boolean initialized = false;
    private LogConfig mLogConfig = LogConfig.getDefaultConfig();
    /**
     * Zero means no config has been fetched yet; only a successful fetch sets it, so a failed
     * fetch is tried again on the next trigger.
     */
    private long lastGetConfigTime = 0L;
    private Object uploadLock = new Object();
    /**
     * Consecutive failures of the public device-info upload, checked against ALLOW_FAIL_COUNT;
     * internalCollectPublicLog resets it to zero whenever the device info changes.
     */
    private int failCount = 0;
    /**
     * Set while uploadLogs runs its exchange, so a second run skips instead of sending the same
     * records twice.
     */
    private boolean uploading = false;
    /**
     * In-memory copy of the SP_KEY_PUBLIC_NEED_UPLOAD preference; the two are written together.
     */
    private boolean publicNeedUpload = false;
    private long lastUploadTime = 0L;
    /**
     * Both hosts stay empty until setHostUrl succeeds, and while empty the config fetch and the
     * upload are skipped.
     */
    private String logHostUrl = "";
    private String configHostUrl = "";
    private InfoSource source;
    /**
     * mLogQueue holds LOG_DEFAULT records, which are deleted once uploaded. mStaticLogQueue holds
     * LOG_ONLY_ONE and LOG_CYCLE records, which stay in memory and in the database and are only
     * flagged as uploaded.
     */
    private Queue<LogRecord> mLogQueue = new LinkedList<>();
    private Queue<LogRecord> mStaticLogQueue = new LinkedList<>();


    private final Handler mHandler;

    /**
     * Starts the background thread that runs every handler message. The config message is posted
     * only when the process counts as both main and chat process; with no obj attached, that
     * message fetches the config but does not chain an upload.
     */
    private LogManager() {
        mHttpClient = new HttpCase();
        HandlerThread background = new HandlerThread("Online-Logs-Background");
        background.start();
        mHandler = new Handler(background.getLooper(), this);
        mExecutor = new HandlerThreadExecutor(mHandler);
        if(ProcessManager.getInstance().isMainProcess() && ProcessManager.getInstance().isChatProcess()) {
            mHandler.sendEmptyMessage(Constants.HANDLER_UPDATE_PERMISSION);
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Both branches first remove pending messages of both codes, so one run replaces any
        // queued duplicates; the run itself schedules the next message it needs.
        int what = msg.what;
        Object obj = msg.obj;
        if (Constants.HANDLER_UPDATE_PERMISSION == what) {
            log(TAG, "[GET-CONFIG] get config time -> " + TimeUtils.getNowMills(), true);
            mHandler.removeMessages(Constants.HANDLER_UPDATE_PERMISSION);
            mHandler.removeMessages(Constants.HANDLER_UPLOAD_LOGS);
            try {
                getPermissionConfig();
                // obj carries the message code to send once the config is fetched.
                // internalCollectLog passes HANDLER_UPLOAD_LOGS here, so the upload runs right
                // after the config is refreshed. If getPermissionConfig throws, the chained
                // message is not sent.
                if(obj != null && obj instanceof Integer) {
                    mHandler.sendEmptyMessage((Integer) obj);
                }
            } catch (Exception e) {
                log(Log.ERROR, TAG, "[GET-CONFIG] get config -> " + e.getLocalizedMessage(), false);
            }
        } else if (Constants.HANDLER_UPLOAD_LOGS == what) {
            mHandler.removeMessages(Constants.HANDLER_UPDATE_PERMISSION);
            mHandler.removeMessages(Constants.HANDLER_UPLOAD_LOGS);
            log(TAG, "[HANDLER] to update logs TODO()", false);
            try {
                uploadLogs();
            } catch (Exception e) {
                log(Log.ERROR, TAG, "[HANDLER] upload logs error -> " + e.getLocalizedMessage(), true);
                // The exception left uploadLogs before it could clear the flag, so it is cleared
                // here; otherwise every later run would skip as "uploading". A retry is then
                // scheduled one minute later.
                uploading = false;
                mHandler.sendEmptyMessageDelayed(Constants.HANDLER_UPLOAD_LOGS, Constants.UPDATE_LOG_INTERVAL);
            }
        } else {
            log(TAG, "[HANDLER] unknown message -> " + what, true);
        }
        return true;
    }

    /**
     * 读取公共信息
     * 从db中读取日志
     */
    private synchronized void init() {
        // Loads the stored device info and the public-upload flag from preferences and fills both
        // queues from the database, only once per process. It is synchronized and guarded by
        // initialized, so each entry point can call it cheaply. The assert states that this disk
        // and database work must not run on the main thread.
        assert Thread.currentThread() != Looper.getMainLooper().getThread();
        if (initialized) {
            return;
        };
        SPUtils sp = getSP();
        // With no stored JSON the default is an empty string; when deviceInfo stays null,
        // internalCollectPublicLog builds a new one.
        deviceInfo = GsonUtils.fromJson(gson, sp.getString(Constants.SP_KEY_DEVICE_INFO, ""), DeviceInfo.class);
        publicNeedUpload = sp.getBoolean(Constants.SP_KEY_PUBLIC_NEED_UPLOAD, false);
        readDb();
        initialized = true;
        log(TAG, "[INIT] initialized, process -> " + ProcessManager.getInstance().getSimpleProcessName(), true);
    }

    /**
     * 从数据库读取日志
     */
    private void readDb() {
        // mLogQueue is reloaded from the database on each call. mStaticLogQueue is loaded only
        // when it is empty, so the uploaded flags already held in memory are not replaced. Both
        // queues are then deduplicated by id.
        if (!mLogQueue.isEmpty()) {
            mLogQueue.clear();
        }
        if (mLogQueue.isEmpty()) {
            mLogQueue.addAll(getLRDatabase().logRecordDao().query(100, LogType.LOG_DEFAULT));
        }
        if (mStaticLogQueue.isEmpty()) {
            mStaticLogQueue.addAll(getLRDatabase().logRecordDao()
                    .query(new LogType[]{LogType.LOG_ONLY_ONE, LogType.LOG_CYCLE}));
        }
        removeDuplicate(mLogQueue);
        removeDuplicate(mStaticLogQueue);
    }

    /**
     * 移除重复的日志
     */
    private void removeDuplicate(@NonNull Queue<LogRecord> list) {
        // Keeps the first record for each id and drops later ones, so ids 5, 7, 5 become 5, 7.
        Iterator<LogRecord> iterator = list.iterator();
        HashSet<Long> set = new HashSet<>();
        while (iterator.hasNext()) {
            LogRecord next = iterator.next();
            if (set.contains(next.getId())) {
                iterator.remove();
                continue;
            }
            set.add(next.getId());
        }
    }

    /**
     * 是否需要上传状态日志
     */
    private boolean isNeedUploadStaticQueue() {
        // True as soon as one LOG_ONLY_ONE or LOG_CYCLE record is not yet flagged uploaded.
        if(mStaticLogQueue.isEmpty()) return false;
        Iterator<LogRecord> iterator = mStaticLogQueue.iterator();
        while (iterator.hasNext()) {
            LogRecord next = iterator.next();
            if(!next.isUploaded()) return true;
        }
        return false;
    }

    /**
     * 是否需要上传
     */
    private boolean isNeedUploadQueue() {
        // Used both to skip an empty exchange and, after an exchange, to decide whether another
        // upload must be scheduled.
        return !mLogQueue.isEmpty() || isNeedUploadStaticQueue();
    }

    /**
     * 获取配置信息
     */
    private void getPermissionConfig() {
        // Skips when no config host is set, or when the last successful fetch is under ten minutes
        // old. For example, with lastGetConfigTime 1000000 and now 1300000, 1000000 + 600000 is
        // later than now, so the fetch is skipped.
        if (TextUtils.isEmpty(configHostUrl)) {
            log(TAG, "[GET-CONFIG] config hostUrl is empty, skip", false);
            return;
        }
        if (lastGetConfigTime > 0L && lastGetConfigTime + Constants.GET_CONFIG_INTERVAL > System.currentTimeMillis()) {
            log(TAG, "[GET-CONFIG] last get config time is too short, skip", false);
            return;
        }
        // init runs here too, so the first config fetch also loads the stored state and queues.
        init();
        Long platformId = null;
        String url = null;

        // A positive platform id selects the per-company config file; a null, zero or negative id
        // falls back to the shared file.
        if((platformId = DeviceInfoManager.getInstance().getPlatformId()) != null && platformId > 0L) {
            url = configHostUrl + String.format(Constants.URL_PATH_CONFIG_BY_COMPANY, platformId);
        } else {
            url = configHostUrl + Constants.URL_PATH_CONFIG;
        }


        if (TextUtils.isEmpty(url)) {
            log(TAG, "[GET-CONFIG] config url is empty, skip", false);
            return;
        }

        // The parser marks any received response as successful even if the JSON yields no
        // LogConfig, which is why the result is also null-checked below.
        Result<LogConfig> result = mHttpClient.get(url, null, new ResponseHandler<LogConfig>() {
            @Override
            public Result<LogConfig> parse(String response) {
                Result<LogConfig> result = new Result<>();
                result.setResult(GsonUtils.fromJson(gson, response, LogConfig.class));
                result.setSuccessful(true);
                return result;
            }
        });
        if (result.isSuccessful() && result.getResult() != null) {
            mLogConfig = result.getResult();
            lastGetConfigTime = System.currentTimeMillis();
            log(TAG, "[GET-CONFIG] url -> " + url + "\n           success -> " + GsonUtils.toJson(mLogConfig), true);
        } else {
            log(TAG, "[GET-CONFIG] url -> " + url + "\nerror -> \n" + result.getErrorMsg(), false);
            // A failure with error code 2 whose message mentions 404 or 403, or any failure with
            // error code 3, switches to the disabled config, which stops collection and both
            // uploads. Other failures keep the current config. lastGetConfigTime is not set on
            // failure, so the next trigger fetches again.
            if(result.getErrorCode() == 2 && !TextUtils.isEmpty(result.getErrorMsg())) {
                if(result.getErrorMsg().contains("404") || result.getErrorMsg().contains("403")) {
                    mLogConfig = LogConfig.getDisableConfig();
                }
            } else if(result.getErrorCode() == 3) {
                mLogConfig = LogConfig.getDisableConfig();
            }
        }
    }

    /**
     * 获取数据库
     */
    private LRDataBase getLRDatabase() {
        // Double-checked locking on the class object: the outer check avoids taking the lock once
        // the database exists, and the inner check stops two threads from both creating it.
        if (mLRDataBase == null) {
            synchronized (LogManager.class) {
                if (mLRDataBase == null) {
                    mLRDataBase = LRDataBase.getInstance(Utils.getApp());
                }
            }
        }
        return mLRDataBase;
    }

    /**
     * 上传所有日志信息
     */
    private void uploadLogs() throws Exception {
        // Without a log host, the upload is retried every ten seconds until setHostUrl supplies
        // one.
        if (TextUtils.isEmpty(logHostUrl)) {
            log(TAG, "[UPLOAD-ALL] log hostUrl is empty, skip", false);
            mHandler.sendEmptyMessageDelayed(Constants.HANDLER_UPLOAD_LOGS, Constants.UPDATE_LOG_TIMEOUT);
            return;
        }
        // Within ten seconds of the last upload, the run is moved to ten seconds later unless an
        // upload message is already pending.
        if (lastUploadTime > 0L && lastUploadTime + Constants.UPDATE_LOG_TIMEOUT > System.currentTimeMillis()) {
            log(TAG, "[UPLOAD-ALL] last upload time is too short, delay", false);
            if (!mHandler.hasMessages(Constants.HANDLER_UPLOAD_LOGS)) {
                mHandler.sendEmptyMessageDelayed(Constants.HANDLER_UPLOAD_LOGS, Constants.UPDATE_LOG_TIMEOUT);
            }
            return;
        } else if (uploading) {
            log(TAG, "[UPLOAD-ALL]uploading logs, skip", false);
            return;
        } else {
            // The main process sends the device info first. TRY_AGAIN schedules a retry in one
            // minute and returns before the normal logs are sent. Any other outcome, including
            // RESULT_FAIL when the device info is disabled or has nothing to send, sets
            // lastUploadTime.
            synchronized (uploadLock) {
                int result = Constants.RESULT_FAIL;
                uploading = true;
                log(TAG, "[UPLOAD-ALL] uploading logs thread -> " + Thread.currentThread().getName(), false);

                //公共信息上传
                if(ProcessManager.getInstance().isMainProcess()) {
                    result = exchangePublicLogs();
                    if (result == Constants.TRY_AGAIN) {
                        mHandler.sendEmptyMessageDelayed(Constants.HANDLER_UPLOAD_LOGS, Constants.UPDATE_LOG_INTERVAL);
                        uploading = false;
                        return;
                    } else {
                        lastUploadTime = System.currentTimeMillis();
                    }
                }

                // After a normal exchange, another pass is scheduled one minute later while any
                // record is still pending. After a DNS error nothing is scheduled, and the next
                // collected log starts the cycle again through internalCollectLog.
                if(ProcessManager.getInstance().isChatProcess()) {  //聊窗进程中才进行上报
                    result = exchangeNormalLogs();
                    if (isNeedUploadQueue() && result != Constants.DNS_ERROR) {
                        mHandler.sendEmptyMessageDelayed(Constants.HANDLER_UPLOAD_LOGS, Constants.UPDATE_LOG_INTERVAL);
                    }
                    if (result == Constants.RESULT_SUCCESS) {
                        lastUploadTime = System.currentTimeMillis();
                    }
                }

                uploading = false;
            }
        }
    }

    /**
     * 执行上传普通日志信息
     * @return 0：成功；1：失败，不需要再次尝试；2：过程部分失败，需要再次尝试；4：DNS错误，停止上传
     */
    private int exchangeNormalLogs() {
        // Merges both queues, sorts them by update time so the oldest records go first, and posts
        // each record that is not yet uploaded, one request per record. The pass stops after
        // ALLOW_FAIL_COUNT failures, after 30 attempted records, or at once on a DNS error.
        // Records flagged uploaded are skipped and do not count toward the 30.
        init();
        if(!mLogConfig.isDefaultLogEnable()) {
            log(TAG, "[UPLOAD] exchange normal log is not enabled", false);
            return Constants.RESULT_FAIL;
        }
        if(!isNeedUploadQueue()) {
            log(TAG, "[UPLOAD] exchange normal log is empty", false);
            return Constants.RESULT_SUCCESS;
        }
        // Adds the normal-log path to the log host.
        String url = logHostUrl + Constants.URL_PATH_NORMAL_LOGS;
        log(TAG, "[UPLOAD] exchange normal logs url -> " + url, false);

        Result<TempResult> result = null;
        int count = 0;
        int failCount = 0;
        List<LogRecord> successList = new ArrayList<>();
        //需要根据时间戳上传，所以手动操作
        List<LogRecord> all = new LinkedList<>();
        all.addAll(mLogQueue);
        all.addAll(mStaticLogQueue);
        // Returns the sign of the long difference instead of casting it to int, so large timestamp
        // gaps cannot wrap around and flip the order.
        Collections.sort(all, new Comparator<LogRecord>() {
            @Override
            public int compare(LogRecord o1, LogRecord o2) {
                if ((o1.getUpdateTime() - o2.getUpdateTime()) > 0L) {
                    return 1;
                } else if((o1.getUpdateTime() - o2.getUpdateTime()) < 0L){
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        Iterator<LogRecord> iterator = all.iterator();
        while (iterator.hasNext() && failCount < Constants.ALLOW_FAIL_COUNT) {
            LogRecord record = iterator.next();
            if(record.isUploaded()) {
                log(TAG, "[UPLOAD] exchange normal logs has uploaded, skip", true);
                continue;
            }
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("Update normal logs \n")
                    .append("    ").append("data -> ").append(GsonUtils.toJson(gson, record)).append("\n");
            HashMap<String, Object> data = new HashMap<>();
            // Only the record's normal form is sent, as a JSON string under "logInfo"; the full
            // record goes only into the debug text.
            data.put("logInfo", GsonUtils.toJson(gson, record.getNormalRecord()));
            result = mHttpClient.post(url, data, new ResponseHandler<TempResult>() {
                @Override
                public Result<TempResult> parse(String response) {
                    logBuilder.append("    ").append("response -> ").append(response).append("\n");
                    Result<TempResult> result = new Result<>();
                    result.setResult(GsonUtils.fromJson(gson, response, TempResult.class));
                    result.setSuccessful(true);
                    return result;
                }
            });
            if(result.isSuccessful()) {
                // A code of 0 from the server is success. Static records are flagged uploaded and
                // updated in the database, but stay in the queue so their one-only or interval
                // rule can still be checked. Default records are dropped from both lists and
                // deleted from the database in one batch after the loop.
                if(result.getResult().getCode() == 0) {
                    if(record.getLogType() == LogType.LOG_CYCLE || record.getLogType() == LogType.LOG_ONLY_ONE) {
                        //只设置为已经上传即可，不需要删除
                        record.setUploaded(true);
                        getLRDatabase().logRecordDao().update(record);
                    } else {
                        successList.add(record);
                        iterator.remove();
                        mLogQueue.remove(record);
                    }
                    logBuilder.append("    ").append("exchange normal logs success").append("\n");
                    log(TAG, logBuilder.toString(), false);
                } else {
                    logBuilder.append("    ").append("exchange normal logs api error -> ").append(result.getResult().getMsg()).append("\n");
                    log(Log.ERROR, TAG, logBuilder.toString(), false);
                    failCount++;
                }
            } else {
                failCount++;
                logBuilder.append("    ").append("exchange normal logs http error -> ").append(result.getErrorMsg()).append("\n");
                EChatCoreUtils.error(TAG, logBuilder.toString(), false);
                // An UnknownHostException in the HTTP error message returns DNS_ERROR at once,
                // which skips the batch delete and the reload below.
                if(result.getErrorMsg().contains("java.net.UnknownHostException")) {
                    log(TAG, "[UPLOAD] exchange normal logs dns error, stop upload", false);
                    return Constants.DNS_ERROR;
                }
            }
            count ++;
            // Caps one pass at 30 attempted records; with more records waiting, uploadLogs
            // schedules the next pass one minute later.
            if(count >= 30) break;
        }
        if(!successList.isEmpty()) {
            int removeCount = getLRDatabase().logRecordDao().remove(successList);
            log(TAG, "[UPLOAD] remove success count -> " + removeCount, false);
        }
        // Once the in-memory default queue is drained, the next batch is pulled from the database.
        if(mLogQueue.isEmpty()) {
            readDb();
        }
        // This failCount is local to the pass and separate from the field. Any failure returns
        // TRY_AGAIN.
        if(failCount > 0) {
            return Constants.TRY_AGAIN;
        }
        return Constants.RESULT_SUCCESS;
    }

    /**
     * 执行上传公共日志方法
     * @return 0：成功；1：失败或无需上传，不需要再次尝试；2：失败，需要再次尝试
     */
    private int exchangePublicLogs() {
        // Posts the cached device info once, and only while publicNeedUpload is set; success
        // clears the flag in memory and in preferences. Each failure increments the field
        // failCount and returns TRY_AGAIN while it is below 3. So counts 0, 1 and 2 give three
        // retries one minute apart, and at 3 it returns RESULT_FAIL with the flag still set. Later
        // passes then return RESULT_FAIL until internalCollectPublicLog resets the count.
        init();
        if(!mLogConfig.isPublicLogEnable()) {
            log(TAG, "[UPLOAD] exchange public log is not enabled", false);
            return Constants.RESULT_FAIL;
        }
        if(!publicNeedUpload) {
            log(TAG, "[UPLOAD] exchange public log no need to report.", false);
            return Constants.RESULT_FAIL;
        }
        String url = logHostUrl + Constants.URL_PATH_PUBLIC_LOGS;
        log(TAG, "[UPLOAD] exchange public logs url -> " + url, false);

        HashMap<String, Object> data = new HashMap<>();
        data.put("logInfo", GsonUtils.toJson(gson, deviceInfo));
        Result<TempResult> result = mHttpClient.post(url, data, new ResponseHandler<TempResult>() {
            @Override
            public Result<TempResult> parse(String response) {
                log(TAG, "[UPLOAD] exchange public logs response -> \n" + "    " + response, true);
                Result<TempResult> result = new Result<>();
                result.setResult(GsonUtils.fromJson(gson, response, TempResult.class));
                result.setSuccessful(true);
                return result;
            }
        });

        boolean fail = false;
        if(result.isSuccessful()) {
            if(result.getResult().getCode() == 0) {
                publicNeedUpload = false;
                // The third argument makes SPUtils commit synchronously, so the cleared flag is on
                // disk before the next step.
                getSP().put(Constants.SP_KEY_PUBLIC_NEED_UPLOAD, publicNeedUpload, true);
                log(TAG, "[UPLOAD] exchange public logs success", false);
            } else {
                fail = true;
                log(Log.ERROR, TAG, "[UPLOAD] exchange public logs error -> " + result.getResult().getMsg(), true);
            }
        } else {
            fail = true;
            log(Log.ERROR, TAG, "[UPLOAD] exchange public logs error -> \n" + result.getErrorMsg(), true);
        }
        if(fail) {
            if(failCount < Constants.ALLOW_FAIL_COUNT) {
                failCount++;
                log(Log.ERROR, TAG, "[UPLOAD] exchange fail count -> " + failCount, true);
                return Constants.TRY_AGAIN;
            } else {
                log(Log.ERROR, TAG, "[UPLOAD] exchange fail count >= 3, stop fail", true);
                return Constants.RESULT_FAIL;
            }
        }
        return Constants.RESULT_SUCCESS;
    }


    /**
     * 设置日志和配置的地址
     */
    public LogManager setHostUrl(String url) {
        // Inserts a marker before the first dot of the URL, so "a.b" gives config host "as.b" and
        // log host "asdklogs.b". A URL without a dot makes indexOf return -1 and substring throw,
        // which switches to the disabled config and leaves the hosts unchanged.
        try {
            configHostUrl =  url.substring(0, url.indexOf(".")) + "s" + url.substring(url.indexOf("."));
            logHostUrl = url.substring(0, url.indexOf(".")) + "sdklogs" + url.substring(url.indexOf("."));
        } catch (Exception e) {
            mLogConfig = LogConfig.getDisableConfig();
        }
        return this;
    }

    /**
     * 设置一些接口的实现类
     */
    public LogManager setInfoSource(InfoSource source) {
        // May be null; collection then leaves the visitor id, staff id and H5 version unset.
        this.source = source;
        return this;
    }

    /**
     * 收集公共日志，delay 单位为秒
     */
    public void collectPublicLog(Context context, long delay) {
        // delay is given in seconds and converted to milliseconds, so 5 runs the collection after
        // 5000 ms on the background handler.
        mExecutor.executeWithDelay(new ThreadUtils.Task<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                internalCollectPublicLog(context);
                return null;
            }

            @Override
            public void onSuccess(Object result) { }

            @Override
            public void onCancel() {
                log(TAG, "[Thread] collectPublicLog onCancel", false);
            }

            @Override
            public void onFail(Throwable t) {
                EChatCoreUtils.error(TAG, "[Thread] collectPublicLog onFail-> ", t, true);
            }
        }, delay * 1000);
    }

    /**
     * 记录崩溃：在崩溃的线程上写入崩溃日志库（LogDataBase），之后由 uploadCrashLogs 上传
     */
    public void collectCrashLog(String crashPath, String logPath, String reason, boolean hasEChat, long time) {
        // Runs on the calling thread (a crashing thread), not through the executor.
        CrashUtils.saveCrashToDb(logPath, crashPath, reason, hasEChat, false, time);
    }

    /**
     * 上传崩溃日志：先更新配置，配置开启崩溃日志（CLCfg）时再上传
     */
    public void uploadCrashLogs() {
        // getPermissionConfig may skip the fetch because of its ten-minute throttle or a missing
        // host; the crash-upload decision then uses whatever config is already held.
        mExecutor.execute(new ThreadUtils.Task<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                getPermissionConfig();
                if (mLogConfig.isCrashLogEnable()) {
                    CrashUtils.uploadCrashLogsDelayed();
                }
                return null;
            }

            @Override
            public void onSuccess(Object result) { }

            @Override
            public void onCancel() {
                log(TAG, "[Thread] uploadCrashLogs onCancel", false);
            }

            @Override
            public void onFail(Throwable t) {
                EChatCoreUtils.error(TAG, "[Thread] uploadCrashLogs onFail-> ", t, true);
            }
        });
    }

    /**
     * collect info log
     */
    public void info(String content) {
        // info, warn and the error overloads all funnel into the seven-argument collectLog as
        // LOG_DEFAULT records, with IntervalType.NONE and no interval or file.
        collectLog(Log.INFO, LogAction.UNKNOWN, content, LogType.LOG_DEFAULT, IntervalType.NONE, null, null);
    }

    /**
     * collect warn log
     */
    public void warn(String content) {
        collectLog(Log.WARN, LogAction.UNKNOWN, content, LogType.LOG_DEFAULT, IntervalType.NONE, null, null);
    }

    /**
     * collect error log
     */
    public void error(String content) {
        collectLog(Log.ERROR, LogAction.UNKNOWN, content, LogType.LOG_DEFAULT, IntervalType.NONE, null, null);
    }
    /**
     * collect error log
     */
    public void error(@NonNull LogAction action, LogContent content) {
        // content.toJSON() runs on the calling thread before the task is queued, so content must
        // not be null.
        collectLog(Log.ERROR, action, content.toJSON(), LogType.LOG_DEFAULT, IntervalType.NONE, null, null);
    }

    /**
     * collect log
     */
    public void collectLog(@NonNull LogAction action, String content) {
        // These overloads without a priority record the entry at Log.VERBOSE level.
        collectLog(Log.VERBOSE, action, content, LogType.LOG_DEFAULT, IntervalType.NONE, null, null);
    }
    /**
     * collect log
     */
    public void collectLog(@NonNull LogAction action, LogContent content) {
        collectLog(Log.VERBOSE, action, content.toJSON(), LogType.LOG_DEFAULT, IntervalType.NONE, null, null);
    }

    /**
     * collect log
     */
    public void collectLog(int priority, @NonNull LogAction action, String content) {
        collectLog(priority, action, content, LogType.LOG_DEFAULT, IntervalType.NONE, null, null);
    }

    /**
     * collect log
     */
    public void collectLog(@NonNull LogAction action, String content,
                           @NonNull LogType logType, @NonNull IntervalType intervalType) {
        collectLog(Log.VERBOSE, action, content, logType, intervalType, null, null);
    }

    /**
     * collect log
     */
    public void collectLog(int priority, @NonNull LogAction action, String content,
                           @NonNull LogType logType, @NonNull IntervalType intervalType) {
        collectLog(priority, action, content, logType, intervalType, null, null);
    }

    /**
     * collect log
     */
    public void collectLog(int priority, @NonNull LogAction action, String content,
                           @NonNull LogType logType, @NonNull IntervalType intervalType,
                           Long interval, String file) {
        // The null check throws on the caller's thread, before anything is queued; all other work
        // runs in the background task.
        ObjectUtils.requireNonNulls(action, logType, intervalType);
        mExecutor.execute(new ThreadUtils.Task<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                internalCollectLog(priority, action, content, logType, intervalType, interval, file);
                return null;
            }

            @Override
            public void onSuccess(Object result) { }

            @Override
            public void onCancel() {
                log(TAG, "[Thread] collect normal Log onCancel", false);
            }

            @Override
            public void onFail(Throwable t) {
                EChatCoreUtils.error(TAG, "[Thread] collect normal Log onFail-> ", t, true);
            }
        });
    }

    private void internalCollectLog(int priority, @NonNull LogAction action, String content,
                                    @NonNull LogType logType, @NonNull IntervalType intervalType,
                                    Long interval, String file) {
        // Nothing is stored while the config disables default logs; this includes the built-in
        // disabled config set after a failed fetch or a bad host URL.
        if(debug) {
            log(TAG, "[collect log] debug content ->" + content, true);
        }
        if(!mLogConfig.isDefaultLogEnable()) {
            if(debug) {
                log(TAG, "[collect log] service close log collect, skip", true);
            }
            return;
        }

        LogRecord current = null;
        // A LOG_CYCLE entry reuses its existing record for the same action, from memory or the
        // database. A LOG_ONLY_ONE entry is dropped when such a record already exists.
        if (logType == LogType.LOG_CYCLE) {
            current = filterOneRecord(action, logType);
        } else if (logType == LogType.LOG_ONLY_ONE && filterOneRecord(action, logType) != null) {
            log(TAG, "[collect log] logType = LOG_ONLY_ONE, action = " + action + " has been collected, skip", false);
            return;
        }

        String androidId = DeviceInfoManager.getInstance().getAndroidId();
        String packageName = DeviceInfoManager.getInstance().getPackageName();

        // A new record gets the same time for creation and update; the id returned by the database
        // insert is copied back so later updates and deletes hit the stored row.
        if(current == null) {
            current = new LogRecord();
            current.setDeviceId(androidId);
            current.setAppPackage(packageName);
            current.setCompanyId(DeviceInfoManager.getInstance().getPlatformId());
            if(source != null) {
                current.setVisitorId(source.visitorId());
                String staffId = source.staffId();
                if(staffId != null) {
                    try {
                        // A staff id that is not numeric is ignored and left unset.
                        current.setStaffId(Long.valueOf(staffId));
                    }catch (NumberFormatException e) {

                    }
                }
            }
            current.setLogLevel(priority);
            current.setAction(action);
            current.setContent(content);
            current.setLogType(logType);
            current.setIntervalType(intervalType);
            current.setInterval(interval);
            current.setFile(file);
            current.setUpdateTime(TimeUtils.getNowMills());
            current.setCreateTime(TimeUtils.getNowMills());
            Long id = getLRDatabase().logRecordDao().insert(current);
            current.setId(id);
            if(debug) {
                log(TAG, "[collect log] log write db -> " + current, false);
            }
            if(current.getLogType() == LogType.LOG_DEFAULT) {
                mLogQueue.add(current);
            } else {
                mStaticLogQueue.add(current);
            }
        } else if(current.getLogType() == LogType.LOG_CYCLE) {
            current.setCompanyId(DeviceInfoManager.getInstance().getPlatformId());
            if(source != null) {
                current.setVisitorId(source.visitorId());
                String staffId = source.staffId();
                if(staffId != null) {
                    try {
                        current.setStaffId(Long.valueOf(staffId));
                    }catch (NumberFormatException e) {

                    }
                }
            }
            current.setLogLevel(priority);
            current.setContent(content);
            current.setFile(file);
            current.setIntervalType(intervalType);
            current.setInterval(interval);

            // A record still waiting for upload is just refreshed and saved. An uploaded record
            // with IntervalType.NONE keeps its uploaded flag, so it is saved but not sent again.
            if(current.isUploaded()) {
                if(current.getIntervalType() != IntervalType.NONE) {
                    if(current.getIntervalType() == IntervalType.DAY) {
                        boolean today = TimeUtils.isToday(current.getUpdateTime());
                        if(today) {
                            log(TAG, "[collect log] DEBUG 今天已经上传过，不在存储和上传", true);
                            return;
                        }
                        current.setUploaded(false);
                    } else if(current.getIntervalType() == IntervalType.HOUR) {
                        boolean thisHour = TimeUtils.isThisHour(current.getUpdateTime());
                        if(thisHour) {
                            log(TAG, "[collect log] DEBUG 当前hour已经上传过，不在存储和上传", true);
                            return;
                        }
                        current.setUploaded(false);
                    } else if(current.getIntervalType() == IntervalType.CUSTOM){
                        // With updateTime 1000, interval 5000 and now 4000, 4000 - 1000 - 5000 is
                        // negative, so the call is skipped; at now 7000 the result is 1000 and the
                        // record is reopened.
                        boolean thisInterval = TimeUtils.getNowMills() - current.getUpdateTime() - current.getInterval() < 0;
                        if(thisInterval) {
                            log(TAG, "[collect log] DEBUG 处于当前间隔已经上传过，不在存储和上传", true);
                            return;
                        }
                        current.setUploaded(false);
                    }
                }
            }

            // The new update time becomes the start of the next interval check and moves the
            // record later in the upload order.
            current.setUpdateTime(TimeUtils.getNowMills());
            getLRDatabase().logRecordDao().update(current);
        }

        // An upload is triggered when none has run yet, or when ten seconds have passed since the
        // last one, and no upload message is pending. The config message carries the upload code
        // so both run in order.
        boolean isTimeOut = lastUploadTime <= 0L || (lastUploadTime + Constants.UPDATE_LOG_TIMEOUT) <= System.currentTimeMillis();
        if (isTimeOut && !mHandler.hasMessages(Constants.HANDLER_UPLOAD_LOGS)) {
            Message.obtain(mHandler, Constants.HANDLER_UPDATE_PERMISSION, Constants.HANDLER_UPLOAD_LOGS).sendToTarget();
        }
    }

    /**
     * Searches the static queue first and falls back to one database query for the same action and
     * type; it returns null when neither has a match.
     */
    private LogRecord filterOneRecord(LogAction action, LogType logType) {
        Iterator<LogRecord> iterator = mStaticLogQueue.iterator();
        while (iterator.hasNext()) {
            LogRecord logRecord = iterator.next();
            if(logRecord.getAction() == action && logRecord.getLogType() == logType) {
                return logRecord;
            }
        }
        LogRecord record = getLRDatabase().logRecordDao().query(action, logType);
        return record;
    }

    /**
     * Cached device info, persisted as JSON under SP_KEY_DEVICE_INFO; null until it is loaded or
     * built.
     */
    private DeviceInfo deviceInfo = null;

    /**
     * Builds the device info on first run, or compares selected fields with the current values,
     * and sets needUpdate when anything changed. A change is persisted, resets the public failure
     * count and raises publicNeedUpload. A raised flag then starts a config-plus-upload run unless
     * a config message is already pending.
     */
    private void internalCollectPublicLog(Context context) throws PackageManager.NameNotFoundException {
        log(TAG, "[collect] public public log begin !", false);
        init();;
        boolean needUpdate = false;
        SPUtils sp = getSP();
        if(deviceInfo == null)deviceInfo = GsonUtils.fromJson(gson, sp.getString(Constants.SP_KEY_DEVICE_INFO, ""), DeviceInfo.class);
        String androidId = DeviceInfoManager.getInstance().getAndroidId();

        if(deviceInfo == null) {
            deviceInfo = new DeviceInfo();
            needUpdate = true;
            deviceInfo.setDeviceId(androidId);
            deviceInfo.setAppPackage(DeviceInfoManager.getInstance().getPackageName());
            deviceInfo.setCompanyId(DeviceInfoManager.getInstance().getPlatformId());
            if(!StringUtils.isSpace(deviceInfo.getAppPackage())) {
                PackageManager pm = context.getPackageManager();
                // getPackageInfo throws NameNotFoundException for an unknown package; the
                // exception reaches the task's onFail.
                PackageInfo pi = pm.getPackageInfo(deviceInfo.getAppPackage(), 0);
                // versionName "2.1" with versionCode 21 gives "2.1(21)".
                String version = pi.versionName + "(" + pi.versionCode + ")";
                deviceInfo.setAppVersion(version);
            }
            deviceInfo.setSdkVersion("1.3.2.5");
            if(source != null) {
                deviceInfo.setVisitorId(source.visitorId());
                deviceInfo.setSdkH5Version(source.h5Version());
                String staffId = source.staffId();
                if(staffId != null) {
                    try {
                        deviceInfo.setStaffId(Long.valueOf(staffId));
                    }catch (NumberFormatException e) {

                    }
                }
            }
            deviceInfo.setManufacturer(Build.MANUFACTURER);
            deviceInfo.setModel(DeviceUtils.getPublicHostName() + "(" + Build.MODEL + ")");
            deviceInfo.setSystem("Android");
            deviceInfo.setSystemVersion(Build.VERSION.RELEASE);
            deviceInfo.setApiLevel(String.valueOf(Build.VERSION.SDK_INT));
            deviceInfo.setResolution(ScreenUtils.getScreenResolution());
            deviceInfo.setDensity(ScreenUtils.getScreenDensity());
            deviceInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
        } else {
            // Only the package, device id, visitor id, H5 version, SDK version and system version
            // are compared; manufacturer, model, resolution and density are not rechecked once
            // stored.
            if(StringUtils.isEmpty(deviceInfo.getAppPackage())) {
                deviceInfo.setAppPackage(DeviceInfoManager.getInstance().getPackageName());;
                needUpdate = true;
            }
            if(!StringUtils.equalsIgnoreCase(androidId, deviceInfo.getDeviceId())) {
                deviceInfo.setDeviceId(androidId);
                needUpdate = true;
            }

            if(source != null) {
                if(!StringUtils.equals(source.visitorId(), deviceInfo.getVisitorId())) {
                    deviceInfo.setVisitorId(source.visitorId());
                    needUpdate = true;
                }
                if (!StringUtils.equals(source.h5Version(), deviceInfo.getSdkH5Version())) {
                    deviceInfo.setSdkH5Version(source.h5Version());
                    needUpdate = true;
                }
            }
            if(!StringUtils.equals("1.3.2.5", deviceInfo.getSdkVersion())) {
                deviceInfo.setSdkVersion("1.3.2.5");
                needUpdate = true;
            }
            // A changed Android release also refreshes the API level, since both come from the
            // same system update.
            if(!StringUtils.equals(Build.VERSION.RELEASE, deviceInfo.getSystemVersion())) {
                deviceInfo.setSystemVersion(Build.VERSION.RELEASE);
                deviceInfo.setApiLevel(String.valueOf(Build.VERSION.SDK_INT));
                needUpdate = true;
            }
        }

        if(needUpdate) {
            deviceInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
            failCount = 0;
            sp.put(Constants.SP_KEY_DEVICE_INFO, GsonUtils.toJson(gson, deviceInfo), true);
            // needUpdate is always true inside this block, so the flag is only ever raised here. A
            // flag left true by earlier failed uploads stays true when nothing changed.
            publicNeedUpload = needUpdate;
            sp.put(Constants.SP_KEY_PUBLIC_NEED_UPLOAD, publicNeedUpload, true);
        }

        if (publicNeedUpload) {
            log(TAG, "[collect] public public log data, and need update data -> " + GsonUtils.toJson(gson, deviceInfo), false);
            if (!mHandler.hasMessages(Constants.HANDLER_UPDATE_PERMISSION)) {
                Message.obtain(mHandler, Constants.HANDLER_UPDATE_PERMISSION, Constants.HANDLER_UPLOAD_LOGS).sendToTarget();
            }
        }

    }

    private static SPUtils getSP() {
        return SPUtils.getInstance(Constants.SP_NAME);
    }

    /**
     * Clears the cached and stored device info so the next collectPublicLog builds it afresh; the
     * in-memory publicNeedUpload is left as it is.
     */
    public void resetPublicDevice() {
        SPUtils sp = getSP();
        deviceInfo = null;
        sp.remove(Constants.SP_KEY_DEVICE_INFO, true);
        sp.remove(Constants.SP_KEY_PUBLIC_NEED_UPLOAD, true);
    }

    /**
     * Runs on the caller's thread: it deletes every stored record and empties both queues, while
     * background tasks may still be using those queues.
     */
    public void  resetNormalLogs() {
        getLRDatabase().logRecordDao().removeAll();
        mLogQueue.clear();
        mStaticLogQueue.clear();
    }

    /**
     * Instance helper that forwards to EChatCoreUtils only in debug mode; the static overload
     * below adds a priority for the error-level calls.
     */
    public void log(String tag, String content, boolean noUtils) {
        if(debug) {
            EChatCoreUtils.log(tag, content, noUtils);
        }
    }

    public static void log(int priority, String tag, String content, boolean noUtils) {
        if(debug) {
            EChatCoreUtils.log(priority, tag, content, noUtils);
        }
    }
}
