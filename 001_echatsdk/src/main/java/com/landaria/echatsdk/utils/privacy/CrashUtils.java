/*
 * Installs a process-wide uncaught exception handler that writes crash reports to disk, records
 * crashes through LogDao and later uploads pending records. For each upload, a token request
 * returns an upload URL, key and token, and then the crash file and its matching log files are
 * zipped and sent. saveCrashToDb fills the table that uploadCrashLogs reads, and the upload flag
 * written back decides whether a record is tried again. setupHandler must run before a crash for
 * any report to be written.
 */
package com.landaria.echatsdk.utils.privacy;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.blankj.utilcode.util.AppUtils;
import com.landaria.echatsdk.core.utils.DeviceInfoManager;
import com.landaria.echatsdk.core.utils.DeviceUtils;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.blankj.utilcode.util.FileUtils;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.core.utils.UtilsBridge;
import com.blankj.utilcode.util.ZipUtils;
import com.landaria.echatsdk.datalib.LogDataBase;
import com.landaria.echatsdk.datalib.entity.LogModel;
import com.landaria.echatsdk.sdk.pro.LogDao;
import com.landaria.echatsdk.sdk.pro.DebugFlags;
import com.landaria.echatsdk.utils.pub.EChatHttpConnection;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class CrashUtils {
    public static final String     FILE_SEPARATOR   = System.getProperty("file.separator");
    /**
     * Set during class initialization, which runs on first static access such as setupHandler, so
     * it holds the handler that was in place before this class installs its own. Later installs
     * replace the global handler but leave this value as it is, so CrashHandler instances never
     * forward to each other.
     */
    public static final Thread.UncaughtExceptionHandler DEFAULT_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    public static final String LOG_TAG = "EChat_Crash";

    public CrashUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 安装全局异常捕获
     */
    public static void installDefault() {
        setupHandler("", null);
    }

    /**
     * 安装全局异常捕获
     *
     * @param crashDir 崩溃文件存储目录
     */
    public static void install(@NonNull final File crashDir) {
        setupHandler(crashDir.getAbsolutePath(), null);
    }

    /**
     * 安装全局异常捕获
     *
     * @param crashDirPath 崩溃文件存储路径
     */
    public static void install(final String crashDirPath) {
        setupHandler(crashDirPath, null);
    }

    /**
     * 安装全局异常捕获
     *
     * @param onCrashListener 崩溃回调函数
     */
    public static void init(final OnCrashListener onCrashListener) {
        // init installs the handler the same way the install overloads do, using the default
        // directory and the given listener.
        setupHandler("", onCrashListener);
    }

    /**
     * 安装全局异常捕获
     *
     * @param crashDir        崩溃文件存储目录
     * @param onCrashListener 崩溃回调函数
     */
    public static void install(@NonNull final File crashDir, final OnCrashListener onCrashListener) {
        setupHandler(crashDir.getAbsolutePath(), onCrashListener);
    }

    /**
     * A blank path selects <external files dir>/crash/ when external storage is reported enabled
     * and that directory exists, and <internal files dir>/crash/ otherwise. A given path only
     * gains a trailing separator, so /data/logs becomes /data/logs/. The separator is needed
     * because CrashHandler appends the file name directly. Each call replaces the global default
     * handler.
     */
    public static void setupHandler(final String crashDirPath, final OnCrashListener onCrashListener) {
        String dirPath = crashDirPath;
        if (StringUtils.isSpace(dirPath)) {
            dirPath = SDCardUtils.isSDCardEnableByEnvironment() && Utils.getApp().getExternalFilesDir(null) != null
                    ? Utils.getApp().getExternalFilesDir(null) + FILE_SEPARATOR + "crash" + FILE_SEPARATOR
                    : ((Context) Utils.getApp()).getFilesDir() + FILE_SEPARATOR + "crash" + FILE_SEPARATOR;
        } else {
            if (!dirPath.endsWith(FILE_SEPARATOR)) {
                dirPath += FILE_SEPARATOR;
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(onCrashListener, dirPath));
    }

    /**
     * Builds a handler without installing it; the path is used unchanged, so the caller must
     * supply the trailing separator.
     */
    public static Thread.UncaughtExceptionHandler createCrashHandler(final String dirPath,
                                                                     final OnCrashListener onCrashListener) {
        return new CrashHandler(onCrashListener, dirPath);
    }

    /**
     * Keeps at most the first two entries, joined by a newline: [a, b, c] gives "a\nb", [a] gives
     * "a" and an empty list gives an empty string.
     */
    public static String joinTopFrames(List<String> frames) {
        StringBuilder sb = new StringBuilder();
        if (frames.size() > 0) {
            sb.append(frames.get(0));
            if (frames.size() >= 2) {
                sb.append("\n").append(frames.get(1));
            }
        }

        return sb.toString();
    }

    public static void logDebug(String log) {
        if (DebugFlags.isLogEnabled()) {
            EChatCoreUtils.log(LOG_TAG, log, true);
        }
    }

    /**
     * Returns at once and runs uploadCrashLogs on the IO pool two seconds later; a failure is only
     * logged, and only when the SDK is in debug mode.
     */
    public static void uploadCrashLogsDelayed() {
        ThreadUtils.executeByIoWithDelay(new ThreadUtils.Task<Object>() {
            @Override
            public Object doInBackground() {
                logDebug("[Crash] check ");
                uploadCrashLogs();
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                logDebug("[Crash] over ");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(Throwable t) {
                if (EChatSDK.isDebug()) {
                    Log.w(LOG_TAG, "[Crash] upload error", t);
                }
            }
        }, 2, TimeUnit.SECONDS);
    }

    public static String getPhoneModel() {
        return getDeviceName();
    }

    /**
     * Makes blocking network and database calls, so it must run off the main thread. Each record
     * not yet uploaded goes through a token request, a zip step and an upload. The outcome decides
     * whether the record is marked uploaded, removed, or left for the next run.
     */
    @WorkerThread
    public static void uploadCrashLogs() {
        LogDao logDao = LogDataBase.getInstance(Utils.getApp()).getLogDao();
        List<LogModel> logModels = logDao.findByUploadStatus(false);

        for (LogModel model : logModels) {
            String androidId = DeviceInfoManager.getInstance().getAndroidId();
            EChatHttpConnection connection = new EChatHttpConnection();
            connection.url(EChatCore.getInstance().getSessionId() + "/upload/token/sdkLog");
            String result = connection.doPostRequest(new HashMap<String, String>() {
                {
                    put("appId", EChatCore.getInstance().getCompanyKey());
                    put("secret", EChatCore.getInstance().getAppKey());
                    put("echatLog", model.isHasEChat() ? "1" : "0");
                    put("visitorId", EChatCore.getInstance().getVisitorId());
                    put("osName", "3");
                    put("phoneModel", getPhoneModel());
                    put("sdkVersion", model.getSdkVersion());
                    put("version", model.getAppVersion());
                    put("tag", "Crash");
                    put("deviceNumber", androidId);
                    put("reason", model.getErrorMessage());
                    put("h5Version", model.getH5Version());
                    if (DebugFlags.isLogEnabled()) {
                        put("tag", "debug");
                    } else {
                        put("tag", "release");
                    }
                    put("useHttps", "1");
                }
            });

            logDebug("[Crash] token post result -> " + result);

            // Reading the flag both ways accepts a numeric or a boolean value, because optInt
            // gives 0 for a boolean and optBoolean gives false for a number. Any nonzero number
            // counts as success here.
            JSONObject resultJson = JsonUtils.fromJson(result);
            int successful = resultJson.optInt("successful", 0);
            boolean success = resultJson.optBoolean("successful", false);
            if (successful != 0 || success) {
                String url, key, token;
                JSONObject urls = resultJson.optJSONObject("result");
                // The HTTPS upload URL is preferred; the plain one is used only when the HTTPS one
                // is empty or missing.
                url = urls.optString("qiniuUploadHttpsUrl");
                if (TextUtils.isEmpty(url)) {
                    url = urls.optString("qiniuUploadUrl");
                }
                key = urls.optString("key");
                token = urls.optString("token");
                logDebug(String.format("[Crash] post url: %s, key: %s,token: %s ", url, key,
                        TextUtils.isEmpty(token) ? "" : "***"));
                connection = new EChatHttpConnection();
                connection.url(url);

                String zipFilePaths;
                File zipFile;
                long currentTimeMillis = System.currentTimeMillis();

                File crashFile = new File(model.getCrashPath());
                String parentDir = crashFile.getParent();
                // The archive sits next to the crash file and is named with the current
                // millisecond time: <crash dir>/EChatCrash-<androidId>-<device
                // name>-Android<release>-<millis>.zip.
                zipFilePaths = parentDir + FILE_SEPARATOR + "EChatCrash-" + androidId
                        + "-" + getDeviceName() + "-Android" + Build.VERSION.RELEASE + "-" + currentTimeMillis + ".zip";
                List<File> files = new ArrayList<>();
                // Log files are chosen by name prefix: any file in the log directory whose name
                // starts with the record's logPath is added ahead of the crash file.
                files.addAll(FileUtils.listFilesInDirWithFilter(LogUtils.getConfig().getDir(), new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        if (pathname != null && pathname.getName().startsWith(model.getLogPath())) {
                            Log.i(LOG_TAG, "[Crash] add log to zip -> " + pathname.getAbsolutePath());
                            return true;
                        }
                        return false;
                    }
                }));
                files.add(new File(model.getCrashPath()));
                // If zipping reports failure or throws, the raw crash file is uploaded instead, so
                // an upload is still attempted.
                try {
                    zipFile = new File(zipFilePaths);
                    zipFile = ZipUtils.zipFiles(files, zipFile) ? zipFile : new File(model.getCrashPath());
                } catch (IOException e) {
                    zipFile = new File(model.getCrashPath());
                }

                String upLoadResult = connection.doUploadRequest(zipFile, new HashMap<String, String>() {
                    {
                        put("key", key);
                        put("token", token);
                    }
                });
                if (upLoadResult != null) {
                    logDebug("[Crash] upload log result -> " + upLoadResult);
                    JSONObject uploadResultJson = JsonUtils.fromJson(upLoadResult);
                    int resultCode = uploadResultJson.optInt("successful", 0);
                    boolean uploadSuccess = uploadResultJson.optBoolean("successful", false);
                    // Here only a numeric 1 or a boolean true counts as success, a stricter test
                    // than the token check.
                    if (resultCode != 1 && !uploadSuccess) {
                        logDebug("[Crash] upload failed");
                        // Only a .zip is removed on failure; the crash file and the record's
                        // not-uploaded status stay, so the next run tries again.
                        deleteZipFile(zipFile);
                    } else {
                        // 上传成功
                        model.setUpload(true);
                        model.setUrl(uploadResultJson.optString("result"));
                        logDao.update(model);

                        // With debug enabled both files stay on disk. Otherwise the archive and
                        // the crash file are deleted; when zipping fell back, these are the same
                        // file.
                        if (!DebugFlags.isDebugEnabled()) {
                            FileUtils.delete(zipFile);
                            FileUtils.delete(model.getCrashPath());
                        }

                        logDebug("[Crash] upload successful");
                    }
                } else {
                    logDebug("[Crash] upload failed");
                    deleteZipFile(zipFile);
                }
            } else if (DebugFlags.isDebugEnabled()) {
                model.setUpload(true);
                logDao.update(model);
            } else {
                FileUtils.delete(model.getCrashPath());
                logDao.delete(model);
            }
        }
    }

    /**
     * Prefers the public host name and falls back to "manufacturer model", then appends the model
     * in parentheses unless it already appears. Host "Lab-Phone" with model "M1" gives
     * "Lab-Phone(M1)", while the fallback "Maker M1" stays unchanged.
     */
    public static String getDeviceName() {
        String deviceName = DeviceUtils.getPublicHostName();
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        }

        if (!TextUtils.isEmpty(deviceName)) {
            if (!deviceName.contains(Build.MODEL)) {
                deviceName += "(" + Build.MODEL + ")";
            }
        }
        return deviceName;
    }

    public static void deleteZipFile(File file) {
        if (file == null) {
            return;
        }

        // The extension check keeps this from deleting the raw crash file that is uploaded when
        // zipping fell back.
        if (file.getAbsolutePath().endsWith(".zip")) {
            FileUtils.delete(file);
        }
    }

    /**
     * The insert runs on a new single-thread executor while the caller blocks on get(), so the
     * method returns only after the row is written or the attempt has failed. Calling shutdown
     * right after submit still lets the queued task finish.
     */
    public static void saveCrashToDb(final String logPath, final String crashPath, final String errorMessage, final boolean hasEChat, final boolean isUpload, final long time) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> booSubmit = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String h5Version = "";
                try {
                    // If reading the H5 version fails, it stays empty instead of aborting the
                    // insert.
                    h5Version = H5ResAutoUpdateUtils.getInstance(Utils.getApp()).getCurrentVersion();
                } catch (Exception ignored) {
                    //ignore
                }

                LogModel model = new LogModel(logPath, crashPath, errorMessage, isUpload, hasEChat, "1.3.4.0", h5Version, AppUtils.getAppVersionName(), time);
                LogDataBase.getInstance(Utils.getApp()).getLogDao().insert(model);

                return true;
            }
        });
        executor.shutdown();
        boolean bool;
        try {
            bool = booSubmit.get().booleanValue();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "write crash info to db failed!", null);
            return;
        } catch (ExecutionException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "write crash info to db failed!", null);
            return;
        }
        if (bool) {
            return;
        }
        Log.e(LOG_TAG, "write crash info to db failed!", null);
    }

    public static String getTopFrames(List frames) {
        return joinTopFrames(frames);
    }

    public static Thread.UncaughtExceptionHandler getDefaultHandler() {
        return DEFAULT_HANDLER;
    }

    /**
     * Runs the upload synchronously on the calling thread, so it carries the same worker-thread
     * requirement as uploadCrashLogs.
     */
    public static void uploadCrashLogsNow() {
        uploadCrashLogs();
    }

    /**
     * CrashHandler calls this on the crashing thread, with the report, before writing the report
     * to disk.
     */
    public interface OnCrashListener {
        void onCrash(CrashReport crashReport);
    }

    /**
     * The header always starts with the crash time. appendHeader adds entries after it, as
     * CrashHandler does with the H5 version.
     */
    public static final class CrashReport {
        // crash head info
        public UtilsBridge.FileHead head;
        public Throwable            throwable;

        public CrashReport(String time, Throwable throwable) {
            this.throwable = throwable;
            this.head = new UtilsBridge.FileHead("Crash");
            (this.head).addFirst("Time Of Crash", time);
        }

        public CrashReport(String time, Throwable throwable, CrashHandler handler) {
            this(time, throwable);
        }

        public final void appendHeaders(Map<String, String> head) {
            this.head.append(head);
        }

        public final void appendHeader(String kStr, String vStr) {
            this.head.append(kStr, vStr);
        }

        public final Throwable getThrowable() {
            return this.throwable;
        }

        @Override
        public String toString() {
            // Header lines followed by the full stack trace. CrashHandler writes this text and
            // searches it for "landaria".
            return this.head.toString() + UtilsBridge.getFullStackTrace(this.throwable);
        }
    }
}
