/*
 * Keeps a local copy of the chat H5 web resources current by downloading zip archives into two
 * alternating directories (slot A and slot B) under the app's internal files, with the bundled
 * assets copy as the fallback. initSync/initBackground pick the newest of slot A, slot B and
 * assets by reading each slot's "version" file, and discard any slot holding a "Failure" marker.
 * checkUpdate fetches a release JSON, compares its "currentVersion" with the local one, then fills
 * both slots from a full archive or patches the idle slot, switching to it on success. The current
 * slot, version, index path and last update time live in fields and are persisted to
 * SharedPreferences through loadPrefs/savePrefs. The volatile status field keeps checks from
 * overlapping, and a main-looper handler carries the retry and check-timeout messages.
 */
package com.landaria.echatsdk.utils.privacy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.WorkerThread;

import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.core.utils.TimeUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.landaria.echatsdk.sdk.pro.StringConcatUtils;
import com.landaria.echatsdk.sdk.pro.DebugFlags;
import com.landaria.echatsdk.utils.ClientInformationInterceptor;
import com.landaria.echatsdk.utils.LimitDns;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * H5自动更新工具类
 */
public class H5ResAutoUpdateUtils {
  public static final String LOG_TAG = "EChat_H5";
  public static final String LINE_SEPARATOR = System.getProperty("line.separator");

  public static final String SDK_VERSION = "1.0.25.14";

  /**
   * Single shared instance built by getInstance with double-checked locking; isNewerThanLocal
   * reads it directly, so getInstance must have run first.
   */
  public static volatile H5ResAutoUpdateUtils INSTANCE;

  /**
   * Fallback root used by getBaseUrl only when EChatCore supplies no H5 url; getReleaseUrl falls
   * back to RELEASE_JSON_URL the same way.
   */
  public static final String BASE_URL = "https://h5-resources.example/sdk/";
  public static final String DSH_PATH = "dsh/";
  public static final String RELEASE_JSON_URL = "https://h5-resources.example/sdk/dsh/release.json";

  /**
   * 全量下载url格式
   */
  public static final String FULL_URL_FORMAT = "%s/sdk-static.zip";
  /**
   * 增量下载url格式
   */
  public static final String INCREMENT_URL_FORMAT = "%s/%s/update.zip";
  /**
   * 增量保存zip的文件名
   */
  public static final String UPDATE_ZIP_NAME = "update.zip";
  /**
   * 全量保存zip的文件名
   */
  public static final String FULL_ZIP_NAME = "sdk-static.zip";

  // 状态/消息编号计数
  public static int nextMessageId = 100;

  /**
   * 初始化中
   */
  public static final int STATUS_INIT = nextMessageId++;


  /**
   * 执行中
   */
  public static final int STATUS_RUNNING = nextMessageId++;
  /**
   * 重试消息
   */
  public static final int MSG_RETRY = nextMessageId++;
  /**
   * 检测更新超时
   */
  public static final int MSG_CHECK_TIMEOUT = nextMessageId++;

  // 结果编号计数
  public static int nextResultId = 1000;

  /**
   * 更新成功
   */
  public static final int RESULT_SUCCESS = nextResultId++;
  /**
   * 更新失败
   */
  public static final int RESULT_FAILED = nextResultId++;
  /**
   * 下载成功
   */
  public static final int DOWNLOAD_SUCCESS = nextResultId++;
  /**
   * 下载失败
   */
  public static final int DOWNLOAD_FAILED = nextResultId++;
  /**
   * 没有更新
   */
  public static final int RESULT_NO_UPDATE = nextResultId++;

  /**
   * One client serves both the release JSON request and the zip downloads, so both share its
   * interceptor and timeouts.
   */
  public final OkHttpClient httpClient;
  /**
   * Held weakly so the singleton does not pin the context; readAssetText dereferences it and falls
   * back to "" if that fails.
   */
  public final WeakReference<Context> contextRef;
  /**
   * Bound to the main looper, so retry and timeout messages are handled on the UI thread.
   */
  public final UpdateMessageHandler handler;
  /**
   * Executor on which both the init task and the update task are submitted.
   */
  public final ExecutorService executor;

  /**
   * All slot, download and cache paths hang off this EChat directory under internal app files, and
   * each ends with a separator so file names can be appended directly.
   */
  public final String rootDir;
  public final String downloadDir;
  public final String cacheDir;
  public final String slotADir;
  public final String slotBDir;
  /**
   * These four strings are joined by getLocalIndexUrl into the URL the web view loads.
   */
  public final String fileScheme = "file://";
  public final String assetPrefix = "/android_asset/";
  public final String sdkStaticDirName = "sdk-static" + File.separator;
  public final String defaultIndexUrl = "visitor/sdk/chat.html";
  /**
   * Slot ids are stored under the "slotType" preference, so their values must stay stable across
   * releases.
   */
  public final int SLOT_ASSETS = 1;
  public final int SLOT_A = 2;
  public final int SLOT_B = 3;

  public final String assetsVersion;

  // 当前的插槽类型（位置）
  public int currentSlot = SLOT_ASSETS;
  // H5工具类升级标识
  public int utilsVersion;
  // 当前版本
  public String currentVersion;
  // 插槽A内的版本
  public String slotAVersion;
  // 插槽B内的版本
  public String slotBVersion;
  // 上次更新时间
  public long lastUpdateTime;
  // 更新间隔
  public long updateInterval;
  // 网页路径
  public String indexUrl;

  // 检测更新Task
  public ThreadUtils.Task<Integer> updateTask;
  // 状态, 0 为空闲
  public volatile int status;

  /**
   * When set (by requireRestore), the next check sleeps 3300 ms before starting and then clears
   * it; a task timeout also clears it.
   */
  public boolean restorePending = false;
  /**
   * When set (by disableUnzipCheck), the next extraction in updateOtherSlot is treated as failed
   * and the flag is cleared.
   */
  public boolean unzipDisabled = false;


  /**
   * 更新回调接口
   */
  @Keep
  public interface AutoUpdateCallBack {
    /**
     * 更新成功
     */
    void ok();

    /**
     * 无更新
     */
    void noUpdate();

    /**
     * 更新失败
     */
    void failed();
  }

  /**
   * Re-reads both slot version files before copying the fields, so the snapshot reflects what is
   * on disk.
   */
  @WorkerThread
  public SlotInfo getSlotInfo() {
    final SlotInfo slotInfo = new SlotInfo();
    refreshSlotVersions();
    slotInfo.setSlotAssetsVersion(assetsVersion);
    slotInfo.setSlotAVersion(slotAVersion);
    slotInfo.setSlotBVersion(slotBVersion);
    slotInfo.setCurrSlot(currentVersion);
    // Any slot other than A or B is reported as the assets copy.
    if (currentSlot == SLOT_A) {
      slotInfo.setCurrSlot("slot A");
    } else if (currentSlot == SLOT_B) {
      slotInfo.setCurrSlot("slot B");
    } else {
      slotInfo.setCurrSlot("slot assets");
    }
    slotInfo.setCurrVersion(currentVersion);

    return slotInfo;
  }

  /**
   * Plain data holder filled only by getSlotInfo; it is an inner class, so instances exist only
   * through an updater instance.
   */
  @Keep
  public class SlotInfo {
    private String currVersion;
    private String slotAssetsVersion;
    private String slotAVersion;
    private String slotBVersion;
    private String currSlot;

    public String getCurrVersion() {
      return currVersion;
    }

    public void setCurrVersion(String currVersion) {
      this.currVersion = currVersion;
    }

    public String getSlotAssetsVersion() {
      return slotAssetsVersion;
    }

    public void setSlotAssetsVersion(String slotAssetsVersion) {
      this.slotAssetsVersion = slotAssetsVersion;
    }

    public String getSlotAVersion() {
      return slotAVersion;
    }

    public void setSlotAVersion(String slotAVersion) {
      this.slotAVersion = slotAVersion;
    }

    public String getSlotBVersion() {
      return slotBVersion;
    }

    public void setSlotBVersion(String slotBVersion) {
      this.slotBVersion = slotBVersion;
    }

    public String getCurrSlot() {
      return currSlot;
    }

    public void setCurrSlot(String currSlot) {
      this.currSlot = currSlot;
    }
  }

  /**
   * Field setup order matters: assetsVersion must be read before loadPrefs, because it is the
   * default for the stored current version.
   */
  public H5ResAutoUpdateUtils(final Context context) {
    this.contextRef = new WeakReference<>(context);
    this.handler = new UpdateMessageHandler(context.getMainLooper());
    this.executor = ThreadUtils.getIoPool(1);

    // Short connect (2 s) and write (3 s) limits with a 10 s read limit, plus a custom Dns and an
    // interceptor applied to every request.
    this.httpClient = new OkHttpClient().newBuilder()
        .dns(new LimitDns(1500))
        .addInterceptor(new ClientInformationInterceptor())
        .connectTimeout(2000, TimeUnit.MILLISECONDS)
        .readTimeout(10000, TimeUnit.MILLISECONDS)
        .writeTimeout(3000, TimeUnit.MILLISECONDS)
        .build();

    final JSONObject releaseObject = JsonUtils.fromJson(readAssetText("echat_release.json"));
    this.assetsVersion = releaseObject.optString("currentVersion", "1.0.0.0");
    // Default interval is 8 hours expressed in seconds (60*60*8 = 28800), matching the
    // seconds-based timestamps in isUpdateDue.
    this.updateInterval = getPrefs().getLong("kv_h5_updateinterval", 60 * 60 * 8);
    this.lastUpdateTime = getPrefs().getLong("kv_h5_last_update_time", 0L);
    this.loadPrefs();

    final String savePath = PathUtils.getInternalAppFilesPath() + File.separator + "EChat" + File.separator;
    this.rootDir = savePath;
    this.downloadDir = savePath + "Downloads" + File.separator;
    this.slotADir = savePath + "H5" + File.separator + "slotA" + File.separator;
    this.slotBDir = savePath + "H5" + File.separator + "slotB" + File.separator;
    this.cacheDir = savePath + "Cache" + File.separator;

    // Download and slot directories are created up front; the cache directory is only computed,
    // not created here.
    FileUtils.createOrExistsDir(savePath);
    FileUtils.createOrExistsDir(this.downloadDir);
    FileUtils.createOrExistsDir(this.slotADir);
    FileUtils.createOrExistsDir(this.slotBDir);

    Log.i(LOG_TAG, "EChat SDK H5 version -> " + this.currentVersion);
  }

  /**
   * Writes take the instance lock, while readers such as checkUpdate and the handler rely on the
   * field being volatile.
   */
  public final void setStatus(int status) {
    synchronized (this) {
      this.status = status;
    }
  }

  /**
   * Drops the request when a message with the same what is already queued, so only the first retry
   * callback is kept; a null obj sends an empty message, and a delay of 0 sends immediately.
   */
  public final void postMessage(int what, Object obj, long delay) {
    try {
      if (!handler.hasMessages(what)) {
        if (obj != null) {
          Message message = Message.obtain();
          message.what = what;
          message.obj = obj;
          if (delay == 0L) {
            handler.sendMessage(message);
          } else {
            handler.sendMessageDelayed(message, delay);
          }
        } else {
          if (delay == 0L) {
            handler.sendEmptyMessage(what);
          } else {
            handler.sendEmptyMessageDelayed(what, delay);
          }
        }
      } else {
        LogUtils.iTag(LOG_TAG, "this event is running  -  " + what);
      }
    } catch (Exception e) {
      LogUtils.eTag(LOG_TAG, e);
    }
  }

  public final void postMessageDelayed(int what, long delay) {
    postMessage(what, null, delay);
  }

  public final void postMessageNow(int what) {
    postMessage(what, null, 0L);
  }

  /**
   * 写入将所有版本写成 version 版本
   *
   * @param version 版本
   */
  @WorkerThread
  public void setAllVersions(String version) {
    // An empty version is ignored so the slots are never stamped with a blank version.
    if (TextUtils.isEmpty(version)) {
      return;
    }
    slotAVersion = version;
    slotBVersion = version;
    currentVersion = version;

    // Only the two slot directories get a version file; assets keep their own release JSON.
    writeVersionFile(new File(slotADir), version);
    writeVersionFile(new File(slotBDir), version);

    // Persists the new current version; the slot choice itself is left unchanged.
    savePrefs();
  }

  /**
   * Reads a text asset line by line and rejoins the lines with the platform separator, then strips
   * the trailing one; an empty asset makes the delete start negative, which throws and ends in the
   * "" result.
   */
  @WorkerThread
  public final String readAssetText(String path) {
    try {
      final BufferedReader reader = new BufferedReader(new InputStreamReader(contextRef.get().getAssets().open(path)));
      final StringBuilder builder = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        builder.append(line).append(LINE_SEPARATOR);
      }
      return builder.delete(builder.length() - LINE_SEPARATOR.length(), builder.length()).toString();
    } catch (Exception e) {
      LogUtils.eTag(LOG_TAG, e);
    }
    return "";
  }

  /**
   * 原工具类升到第二版删除旧目录, 并保证当前版本不比assets版本高
   */
  @WorkerThread
  public final void migrateFromV1() {
    // Preferences default the utils version to 1, so this runs on a first install as well as on an
    // upgrade, and once only because 2 is persisted below.
    if (utilsVersion == 1) {
      final String WORK_DIR = rootDir + "H5" + File.separator + "WORK_DIR" + File.separator;
      final String OLD_WORK_DIR = rootDir + "H5" + File.separator + "OLD_WORK_DIR" + File.separator;
      FileUtils.delete(WORK_DIR);
      FileUtils.delete(OLD_WORK_DIR);

      // Clamps the current version down to the assets version so the later slot selection cannot
      // keep a version newer than what is actually present.
      if (compareVersions(currentVersion, assetsVersion) > 0) {
        currentVersion = assetsVersion;
        getPrefs().put("h5CurrentVersion", currentVersion, true);
      }

      utilsVersion = 2;
      getPrefs().put("h5UtilsVersion", utilsVersion, true);
      Log.i(LOG_TAG, "[H5 RES] utils version -> 2");
    }
  }

  /**
   * 目标版本是否大于本地版本
   *
   * @param version 目标版本
   */
  public static boolean isNewerThanLocal(final String version) {
    // With an empty local version compareVersions returns 0, so this also reports false.
    if (TextUtils.isEmpty(version)) {
      return false;
    }
    return H5ResAutoUpdateUtils.compareVersions(version, INSTANCE.currentVersion) > 0;
  }

  /**
   * 检测更新
   *
   * @param url      检测地址
   * @param callBack 更新结果回调
   */
  public final void checkForUpdate(final String url, final AutoUpdateCallBack callBack) {
    // Checks the release JSON at url on the executor and then runs a full or slot update; results
    // reach callBack through onSuccess, onFail or the timeout listener.
    LogUtils.iTag(LOG_TAG, StringConcatUtils.concat("[H5 RES] check url: ", url));
    // Marked running before the task starts, so checkUpdate calls arriving meanwhile are ignored
    // instead of starting a second check.
    setStatus(STATUS_RUNNING);

    // If the release body has not been read within 3 s, the handler cancels the task and forces
    // status back to idle.
    handler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, 3000L);

    updateTask = new ThreadUtils.Task<Integer>() {
      @Override
      public Integer doInBackground() throws Throwable {
        if (restorePending) {
          Thread.sleep(3300);
          restorePending = false;
        }

        // Fills in a missing local version with the assets version so the comparison below has a
        // base.
        if (TextUtils.isEmpty(currentVersion)) {
          currentVersion = assetsVersion;
          getPrefs().put("h5CurrentVersion", currentVersion, true);
        }
        final Request request = newRequestBuilder().url(url).build();
        final Response response = httpClient.newCall(request).execute();
        final String body = response.body().string();
        // The timeout message is removed only after the whole body is read; the downloads that
        // follow are limited by the task's own 10 s timeout instead.
        handler.removeMessages(MSG_CHECK_TIMEOUT);
        final JSONObject object = new JSONObject(body);
        final String version = object.optString("currentVersion", null);
        if (TextUtils.isEmpty(version)) {
          return RESULT_FAILED;
        }
        final int diff = compareVersions(version, currentVersion);
        LogUtils.iTag(LOG_TAG, "[H5 RES] server version："
            + version + ", local version:" + currentVersion + ", diff: " + diff);
        try {
          response.close();
        } catch (Exception ignore) {
        }
        if (diff - 1 >= 0) {
          LogUtils.iTag(LOG_TAG, String.format("[H5 RES] ready update h5 res %s -> %s", currentVersion, version));

          // A slot marked as failed has its version blanked so it counts as missing.
          final boolean isSlotAError = hasFailureMarker(SLOT_A);
          final boolean isSlotBError = hasFailureMarker(SLOT_B);

          // 校正
          if (isSlotAError) {
            slotAVersion = "";
          }
          if (isSlotBError) {
            slotBVersion = "";
          }

          // Re-reads both version files; a slot whose directory lacks a version file reads as "".
          refreshSlotVersions();

          // If either slot has no version there is no base for a patch, so both slots are rebuilt
          // from the full archive; the flags tell applyFullUpdate whether to clear or create each
          // directory.
          if (TextUtils.isEmpty(slotAVersion) || TextUtils.isEmpty(slotBVersion)) {
            return applyFullUpdate(version, !TextUtils.isEmpty(slotAVersion), !TextUtils.isEmpty(slotBVersion));
          }

          // Tries the incremental archive first; any other result, including RESULT_NO_UPDATE from
          // a failed download, retries the same slot with the full archive.
          final int result = updateOtherSlot(version, false);
          if (result != RESULT_SUCCESS) {
            refreshSlotVersions();
            return updateOtherSlot(version, true);
          } else {
            return result;
          }
        } else {
          return RESULT_NO_UPDATE;
        }
      }

      @Override
      public void onSuccess(Integer result) {
        // The timestamp is in seconds and is set on every completed run, failed ones included,
        // which pushes back the next isUpdateDue.
        setLastUpdateTime(ConvertUtils.millis2TimeSpan(TimeUtils.getNowMills(), 1000));

        // ok and noUpdate run directly here, while failures go through notifyFailure, which posts
        // to the UI thread and swallows callback exceptions.
        if (result == RESULT_SUCCESS) {
          if (callBack != null) {
            callBack.ok();
          }
        } else if (result == RESULT_NO_UPDATE) {
          if (callBack != null) {
            callBack.noUpdate();
          }
        } else if (result == RESULT_FAILED || result == DOWNLOAD_FAILED) {
          notifyFailure(callBack);
        }
        // Persists the slot switch and new version made by the update methods.
        savePrefs();
        setStatus(0);
      }

      @Override
      public void onCancel() {
        // Cancelling (for example by the check-timeout message) resets status but invokes no
        // callback.
        setStatus(0);
      }

      @Override
      public void onFail(Throwable t) {
        if (DebugFlags.isLogEnabled()) {
          LogUtils.wTag(LOG_TAG, "[H5 RES] update error, url: " + url, t);
        }
        notifyFailure(callBack);
        setStatus(0);
      }
    }.setTimeout(10000, new ThreadUtils.Task.OnTimeoutListener() {
      @Override
      public void onTimeout() {
        notifyFailure(callBack);
        restorePending = false;
        unzipDisabled = false;
      }
    });
    ThreadUtils.executeByCustom(executor, updateTask);
  }

  @WorkerThread
  public final int updateOtherSlot(String version, boolean full) {
    if (DebugFlags.isLogEnabled()) {
      Log.i(LOG_TAG, "[H5 RES] This is " + (full ? "full" : "increment") + " update");
    }

    String targetSlotPath;
    int targetSlotType;
    String basic;
    if (currentSlot == SLOT_A) {
      if (DebugFlags.isLogEnabled()) {
        Log.i(LOG_TAG, "[H5 RES] update to slot B");
      }
      basic = slotBVersion;
      targetSlotPath = slotBDir;
      targetSlotType = SLOT_B;
    } else if (currentSlot == SLOT_B) {
      if (DebugFlags.isLogEnabled()) {
        Log.i(LOG_TAG, "[H5 RES] update to slot A");
      }
      basic = slotAVersion;
      targetSlotPath = slotADir;
      targetSlotType = SLOT_A;
    } else {
      if (DebugFlags.isLogEnabled()) {
        Log.w(LOG_TAG, "[H5 RES] update error, current slot is not assets");
      }
      return RESULT_FAILED;
    }

    String url;
    if (full) {
      url = getBaseUrl() + DSH_PATH + String.format(FULL_URL_FORMAT, version);
    } else {
      url = getBaseUrl() + DSH_PATH + String.format(INCREMENT_URL_FORMAT, basic, version);
    }
    if (DebugFlags.isLogEnabled()) {
      Log.i(LOG_TAG, "[H5 RES] update url：" + url);
    }
    // Both incremental and full archives are saved to the same file name, replacing any earlier
    // download.
    final String savePath = downloadDir + UPDATE_ZIP_NAME;
    final File zipFile = new File(savePath);
    // A failed download returns RESULT_NO_UPDATE, which is what sends checkForUpdate on to the
    // full-archive retry.
    if (downloadFile(url, zipFile) == DOWNLOAD_SUCCESS) {
      try {
        final File dest = new File(targetSlotPath);
        // Extracts on top of the slot's existing files, so an incremental archive only needs to
        // carry changed files.
        final List<File> fileList = ZipUtils.unzipFile(zipFile, dest);
        // An empty extraction or the one-shot unzipDisabled flag goes to the restore path below.
        if (fileList != null && fileList.size() > 0 && !unzipDisabled) {
          // The version file is written before switching slots; the slot switch is in memory only
          // until onSuccess calls savePrefs.
          this.writeVersionFile(dest, version);
          currentVersion = version;

          setSlotType(targetSlotType);
        } else {
          unzipDisabled = false;
          throw new IllegalStateException("zip error, maybe download file is error");
        }
      } catch (Exception e) {
        if (DebugFlags.isLogEnabled()) {
          Log.e(LOG_TAG, "更新失败", e);
        }
        LogUtils.eTag(LOG_TAG, "[H5 RES] slot A/B, update res error", e);
        try {
          FileUtils.deleteAllInDir(targetSlotPath);
          FileUtils.copy(getSlotDirPath(), targetSlotPath);
          if (DebugFlags.isLogEnabled()) {
            Log.e(LOG_TAG, "[H5 RES] restore slot from other slot, \n" + getSlotDirPath() + " \n -> \n" + targetSlotPath);
          }
        } catch (Exception ignore) {
        }
        return RESULT_FAILED;
      } finally {
        try {
          // The archive is removed on both success and failure, so each attempt starts from a
          // fresh download.
          FileUtils.delete(zipFile);
        } catch (Exception ignore) {
        }
      }
    } else {
      return RESULT_NO_UPDATE;
    }
    return RESULT_SUCCESS;
  }

  /**
   * 应用全量更新策略
   *
   * @return {@link #RESULT_SUCCESS}, {@link #RESULT_FAILED} 或下载结果
   */
  @WorkerThread
  public final int applyFullUpdate(String version, boolean isSlotAExists, boolean isSlotBExists) {
    final String url = getBaseUrl() + DSH_PATH + String.format(FULL_URL_FORMAT, version);
    final File zipFile = new File(downloadDir + FULL_ZIP_NAME);
    if (DebugFlags.isLogEnabled()) {
      Log.i(LOG_TAG, "[H5 RES] slot assets, full update url：" + url);
    }
    if (DebugFlags.isLogEnabled()) {
      Log.i(LOG_TAG, "[H5 RES] slot assets, full download path：" + zipFile);
    }
    int downloadResult = downloadFile(url, zipFile);
    if (downloadResult == DOWNLOAD_SUCCESS) {
      try {
        if (isSlotAExists) {
          FileUtils.deleteAllInDir(slotADir);
        } else {
          FileUtils.createOrExistsDir(slotADir);
        }

        if (isSlotBExists) {
          FileUtils.deleteAllInDir(slotBDir);
        } else {
          FileUtils.createOrExistsDir(slotBDir);
        }

        final File aDir = new File(slotADir);
        final File bDir = new File(slotBDir);
        final List<File> fileList = ZipUtils.unzipFile(zipFile, aDir);
        if (fileList != null && fileList.size() > 0) {
          this.writeVersionFile(aDir, version);
          FileUtils.copy(aDir, bDir);

          if (DebugFlags.isLogEnabled()) {
            Log.i(LOG_TAG, "[H5 RES] slot assets, update full successful");
          }

          currentVersion = version;

          setSlotType(SLOT_A);
        } else {
          throw new IllegalStateException("zip error, maybe download file is error");
        }

      } catch (Exception e) {
        // Both slots are emptied and the assets copy is selected, so a half-written slot is never
        // served.
        try {
          FileUtils.deleteAllInDir(slotADir);
          FileUtils.deleteAllInDir(slotBDir);
        } catch (Exception ignore) {
        }
        setSlotType(SLOT_ASSETS);
        LogUtils.eTag(LOG_TAG, "[H5 RES] slot assets, update full res error", e);

        return RESULT_FAILED;
      } finally {
        try {
          FileUtils.delete(zipFile);
        } catch (Exception ignore) {
        }
      }
    } else {
      return downloadResult;
    }
    return RESULT_SUCCESS;
  }

  /**
   * 下载文件
   *
   * @param url      URL
   * @param destFile 存放文件
   * @return 消息Id
   */
  public final int downloadFile(String url, final File destFile) {
    if (!destFile.getParentFile().exists()) {
      destFile.getParentFile().mkdirs();
    }
    if (destFile.exists()) {
      destFile.delete();
    }
    Request request = new Request.Builder().url(url).build();
    Call call = httpClient.newCall(request);
    Response response;
    try {
      response = call.execute();
    } catch (Exception e) {
      return DOWNLOAD_FAILED;
    }
    if (response.isSuccessful()) {
      InputStream is = null;
      byte[] buf = new byte[2048];
      int len;
      FileOutputStream fos = null;
      try {
        response.body().contentLength();
        is = response.body().byteStream();
        fos = new FileOutputStream(destFile);

        while ((len = is.read(buf)) != -1) {
          fos.write(buf, 0, len);
        }
        fos.flush();
        return DOWNLOAD_SUCCESS;
      } catch (Exception e) {
        LogUtils.eTag(LOG_TAG, e);
        return DOWNLOAD_FAILED;
      } finally {
        try {
          if (is != null) {
            is.close();
          }
          if (fos != null) {
            fos.close();
          }
        } catch (Exception e) {
          LogUtils.eTag(LOG_TAG, e);
        }
      }
    } else {
      response.close();
      return DOWNLOAD_FAILED;
    }
  }

  /**
   * Posts ok() to the UI thread and logs any exception the callback throws; a null callback is
   * skipped.
   */
  public final void notifySuccess(final AutoUpdateCallBack callBack) {
    ThreadUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          if (callBack != null) {
            callBack.ok();
          }
        } catch (Exception e) {
          LogUtils.eTag(LOG_TAG, e);
        }
      }
    });
  }

  /**
   * Same posting and exception handling as notifySuccess, but calls failed().
   */
  public final void notifyFailure(final AutoUpdateCallBack callBack) {
    ThreadUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          if (callBack != null) {
            callBack.failed();
          }
        } catch (Exception e) {
          LogUtils.eTag(LOG_TAG, e);
        }
      }
    });
  }

  /**
   * 文件下载回调接口
   */
  public interface DownloadCallBack {
    /**
     * 文件下载成功
     */
    void onFileReady(File file);

    /**
     * 下载失败
     */
    void onReqFailed(String errorMessage);
  }

  /**
   * 交付文件给调用方
   *
   * @param file     文件对象
   * @param callBack 下载回调
   */
  public final void deliverFile(final File file, final DownloadCallBack callBack) {
    // A null callback is ignored; otherwise it runs on the calling thread.
    if (callBack == null) {
      return;
    }
    callBack.onFileReady(file);
  }

  /**
   * 交付错误给调用方
   *
   * @param msg      错误信息
   * @param callBack 下载回调
   */
  public final void deliverError(final String msg, final DownloadCallBack callBack) {
    if (callBack == null) {
      return;
    }
    callBack.onReqFailed(msg);
  }

  /**
   * A fresh builder per request, so no url or header carries over between calls.
   */
  public final Request.Builder newRequestBuilder() {
    return new Request.Builder();
  }

  /**
   * 比较版本 , 只有形如 [数字].[数字].[数字].[数字]的字符串版本名才会起效
   *
   * @param version1 版本1
   * @param version2 版本2
   * @return 返回0相等, 返回 [1,+∞]时 version1>version2 , 返回 [-∞,-1]时version1<version2
   */
  public static int compareVersions(String version1, String version2) {
    if (TextUtils.isEmpty(version1)
        || TextUtils.isEmpty(version2)) {
      return 0;
    }

    if (version1.equals(version2)) {
      return 0;
    }

    // 0 相等
    // 正数 version1>version2
    // 负数 version1<version2

    final String[] split1 = version1.split("\\.");
    final String[] split2 = version2.split("\\.");
    int i = 0;
    int diff = 0;
    int len = Math.min(split1.length, split2.length);
    // Stops at the first differing segment; if all shared segments match, diff stays 0 and the
    // leftover segments decide below.
    while (i < len && (diff = Integer.parseInt(split1[i]) - Integer.parseInt(split2[i])) == 0) {
      i++;
    }

    if (diff == 0) {
      for (int j = i; j < split1.length; j++) {
        if (Integer.parseInt(split1[j]) > 0) {
          return 1;
        }
      }

      for (int j = i; j < split2.length; j++) {
        if (Integer.parseInt(split2[j]) > 0) {
          return -1;
        }
      }
      return 0;
    } else {
      return diff > 0 ? diff : -1;
    }
  }

  /**
   * 获取实例
   */
  public static H5ResAutoUpdateUtils getInstance(final Context context) {
    if (INSTANCE == null) {
      synchronized (H5ResAutoUpdateUtils.class) {
        if (INSTANCE == null) {
          INSTANCE = new H5ResAutoUpdateUtils(context);
        }
      }
    }
    return INSTANCE;
  }

  /**
   * Every persisted key here lives in the "EChatSP" preferences file.
   */
  public final SPUtils getPrefs() {
    return SPUtils.getInstance("EChatSP");
  }

  /**
   * With a configured H5 url the release JSON is read from that url + "/sdk/dsh/release.json".
   */
  public final String getReleaseUrl() {
    final String url = EChatCore.getInstance().getH5Url();
    if (TextUtils.isEmpty(url)) {
      return RELEASE_JSON_URL;
    } else {
      final StringBuilder builder = new StringBuilder();
      builder.append(url)
          .append("/sdk")
          .append("/dsh/release.json");
      return builder.toString();
    }
  }

  /**
   * Ends with "/" so callers can append DSH_PATH and an archive path directly.
   */
  public final String getBaseUrl() {
    final String url = EChatCore.getInstance().getH5Url();
    if (TextUtils.isEmpty(url)) {
      return BASE_URL;
    } else {
      final StringBuilder builder = new StringBuilder();
      builder.append(url)
          .append("/sdk")
          .append("/");
      return builder.toString();
    }
  }

  /**
   * Changes only the in-memory slot; savePrefs persists it.
   */
  public final void setSlotType(int slotName) {
    currentSlot = slotName;
  }

  /**
   * 获取本地插槽路径
   */
  public final String getSlotDirPath() {
    if (currentSlot == SLOT_A) {
      return slotADir;
    } else if (currentSlot == SLOT_B) {
      return slotBDir;
    } else {
      return "/android_asset/echat/";
    }
  }

  /**
   * Any id other than A or B counts as existing; a slot counts when its directory has at least one
   * entry, so a directory holding only a "Failure" marker also counts.
   */
  public final boolean slotExists(int slot) {
    final String path;
    if (slot == SLOT_A) {
      path = slotADir;
    } else if (slot == SLOT_B) {
      path = slotBDir;
    } else {
      return true;
    }
    if (!TextUtils.isEmpty(path)) {
      final File slotDir = new File(path);
      if (slotDir.exists()
          && slotDir.isDirectory()) {
        final String[] list = slotDir.list();
        if (list != null && list.length != 0) {
          Log.i(LOG_TAG, "[H5 RES] slot exists!!");
          return true;
        }
      }
    }
    return false;
  }

  /**
   * 刷新
   */
  public final void refreshSlotVersions() {
    this.slotAVersion = readVersionFile(new File(slotADir), "version");
    this.slotBVersion = readVersionFile(new File(slotBDir), "version");
    if (DebugFlags.isLogEnabled()) {
      Log.w(LOG_TAG, "[H5 RES] slot a version -> " + slotAVersion + ", b version -> " + slotBVersion);
    }
  }

  @WorkerThread
  public final void writeVersionFile(final File file, final String data) {
    FileWriter writer = null;
    try {
      writer = new FileWriter(new File(file, "version"), false);
      writer.write(data);
    } catch (IOException ignore) {
      // ignore
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (Exception ignore) {
          // ignore
        }
      }
    }
  }

  @WorkerThread
  public final String readVersionFile(final File file, final String name) {
    FileReader reader = null;
    try {
      reader = new FileReader(new File(file, name));
      final StringBuilder builder = new StringBuilder();
      int length;
      while ((length = reader.read()) != -1) {
        builder.append((char) length);
      }
      return builder.toString();
    } catch (IOException ignore) {
      // ignore
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (Exception ignore) {
          // ignore
        }
      }
    }
    return "";
  }

  /**
   * 是否有失败标记
   *
   * @param slot 插槽类型 {@link #SLOT_ASSETS} etc.
   * @return true 存在失败标记
   */
  public final boolean hasFailureMarker(int slot) {
    if (slot == SLOT_A) {
      return new File(slotADir, "Failure").exists();
    } else if (slot == SLOT_B) {
      return new File(slotBDir, "Failure").exists();
    } else {
      return false;
    }
  }

  /**
   * Defaults: assets slot, utils version 1 (which triggers migrateFromV1), the assets version and
   * the default index path.
   */
  public final void loadPrefs() {
    currentSlot = getPrefs().getInt("slotType", SLOT_ASSETS);
    utilsVersion = getPrefs().getInt("h5UtilsVersion", 1);
    currentVersion = getPrefs().getString("h5CurrentVersion", assetsVersion);
    indexUrl = getPrefs().getString("h5IndexUrl", defaultIndexUrl);
  }

  /**
   * Each put passes true, which makes SPUtils commit synchronously; utils version and update
   * interval are saved elsewhere.
   */
  public final void savePrefs() {
    getPrefs().put("slotType", currentSlot, true);

    getPrefs().put("h5IndexUrl", indexUrl, true);
    getPrefs().put("h5CurrentVersion", currentVersion, true);
    getPrefs().put("kv_h5_last_update_time", lastUpdateTime, true);
  }

  /**
   * Static accessors used by UpdateMessageHandler to match message ids and by callers to read
   * result codes.
   */
  public static int getRetryMessageId() {
    return MSG_RETRY;
  }

  public static int getFailedResult() {
    return RESULT_FAILED;
  }

  public static int getSuccessResult() {
    return RESULT_SUCCESS;
  }

  public static int getNoUpdateResult() {
    return RESULT_NO_UPDATE;
  }

  public static int getDownloadFailedResult() {
    return DOWNLOAD_FAILED;
  }

  public static int getCheckTimeoutMessageId() {
    return MSG_CHECK_TIMEOUT;
  }

  /////////////////////////////////////// 对外接口 ////////////////////////////////

  /**
   * 异步初始化更新
   */
  public H5ResAutoUpdateUtils initBackground() {
    if (DebugFlags.isLogEnabled()) {
      Log.i(LOG_TAG, "[H5 RES] initBackground");
    }
    setStatus(STATUS_INIT);
    ThreadUtils.executeByCustom(executor, new ThreadUtils.Task<Object>() {
      @Override
      public Object doInBackground() throws Throwable {
        initSync();
        return null;
      }

      @Override
      public void onSuccess(Object result) {
        Log.i(LOG_TAG, "[H5 RES] init over");
      }

      @Override
      public void onCancel() {
        setStatus(0);
      }

      @Override
      public void onFail(Throwable t) {
        setStatus(0);
        Log.e(LOG_TAG, "[H5 RES] init error", t);
      }
    });
    return this;
  }

  /**
   * 同步初始化 - 需要在{@link WorkerThread}下调用
   */
  @WorkerThread
  public H5ResAutoUpdateUtils initSync() {
    setStatus(STATUS_INIT);
    migrateFromV1();
    refreshSlotVersions();

    String version = currentVersion;
    int slot = currentSlot;

    boolean removeLowVersion = false;
    // Slots marked as failed are emptied, which also deletes the marker, and their version set to
    // null so the comparisons below never pick them.
    if (hasFailureMarker(SLOT_B)) {
      FileUtils.deleteAllInDir(slotBDir);
      slotBVersion = null;
    }
    if (hasFailureMarker(SLOT_A)) {
      FileUtils.deleteAllInDir(slotADir);
      slotAVersion = null;
    }

    if (DebugFlags.isLogEnabled()) {
      Log.i(LOG_TAG, "[H5 RES] current " + currentVersion + ", slot A " + slotAVersion + ", slot B " + slotBVersion);
    }

    if (compareVersions(slotAVersion, version) > 0) {
      slot = SLOT_A;
      version = slotAVersion;
    }

    if (compareVersions(slotBVersion, version) > 0) {
      slot = SLOT_B;
      version = slotBVersion;
    }

    // When the bundled assets beat both slots, the slot contents are outdated and are deleted
    // below.
    if (compareVersions(assetsVersion, version) > 0) {
      slot = SLOT_ASSETS;
      version = assetsVersion;
      removeLowVersion = true;
    }


    if (removeLowVersion) {
      if (DebugFlags.isLogEnabled()) {
        Log.i(LOG_TAG, "[H5 RES] remove old version");
      }
      FileUtils.deleteAllInDir(slotADir);
      FileUtils.deleteAllInDir(slotBDir);
    }


    currentVersion = version;
    setSlotType(slot);
    savePrefs();

    setStatus(0);

    return this;
  }

  /**
   * 检测更新
   *
   * @param callBack {@link AutoUpdateCallBack} 更新结果回调
   */
  public H5ResAutoUpdateUtils checkUpdate(AutoUpdateCallBack callBack) {
    if (status != 0) {
      if (status == STATUS_RUNNING) {
        LogUtils.iTag(LOG_TAG, "[H5 RES] update is running");
      } else {
        postMessage(MSG_RETRY, callBack, 200L);
      }
    } else {
      checkForUpdate(getReleaseUrl(), callBack);
    }
    return this;
  }

  /**
   * 更新是否到期
   *
   * @return 当前时间戳(单位秒)距上次执行更新成功的时间戳大于更新间隔时间返回true, 否则false
   */
  public boolean isUpdateDue() {
    final long current = ConvertUtils.millis2TimeSpan(TimeUtils.getNowMills(), 1000);
    final long limit = lastUpdateTime + updateInterval;
    return (current - limit) > 0L;
  }

  /**
   * 设置自动更新的间隔时间
   *
   * @param updateInterval 间隔时间秒
   */
  public void setUpdateInterval(long updateInterval) {
    if (updateInterval > 0L) {
      this.updateInterval = updateInterval;
      getPrefs().put("kv_h5_updateinterval", this.updateInterval);
    }
  }

  /**
   * 重置到 assets 默认版本
   */
  @WorkerThread
  public H5ResAutoUpdateUtils resetToAssets() {
    return resetToVersion(assetsVersion);
  }

  /**
   * 重置到指定版本
   * @param version 版本
   */
  @WorkerThread
  public H5ResAutoUpdateUtils resetToVersion(String version) {
    setSlotType(SLOT_ASSETS);
    try {
      FileUtils.deleteAllInDir(slotADir);
      FileUtils.deleteAllInDir(slotBDir);
    } catch (Exception ignore) {
    }


    if (TextUtils.isEmpty(version)) {
      this.currentVersion = assetsVersion;
    } else {
      this.currentVersion = version;
    }
    indexUrl = defaultIndexUrl;
    // A zero timestamp makes the next isUpdateDue return true.
    this.lastUpdateTime = 0L;

    savePrefs();

    LogUtils.iTag(LOG_TAG, "reset h5 successful");
    return this;
  }

  /**
   * 从失败中回滚恢复
   *
   * @return 是否回退了
   */
  public boolean recoverFromFailure() {
    final boolean isSlotAError = hasFailureMarker(SLOT_A);
    final boolean isSlotBError = hasFailureMarker(SLOT_B);

    lastUpdateTime = 0L;

    if (currentSlot == SLOT_ASSETS) {
      LogUtils.eTag(LOG_TAG, "[H5 RES] All slot error");
      FileUtils.deleteAllInDir(slotADir);
      FileUtils.deleteAllInDir(slotBDir);
      refreshSlotVersions();
      savePrefs();
      return false;
    } else if (currentSlot == SLOT_A && !isSlotBError) {
      if (DebugFlags.isLogEnabled()) {
        Log.i(LOG_TAG, "[H5 RES] update error, switching to backup, use slot B");
      }

      // The marker is created after emptying the directory, so it is the only entry left, and the
      // next initSync clears the slot and marker together.
      FileUtils.deleteAllInDir(slotADir);
      final File file = new File(slotADir, "Failure");
      FileUtils.createOrExistsFile(file);
      setSlotType(SLOT_B);
      currentVersion = slotBVersion;
    } else if (currentSlot == SLOT_B && !isSlotAError) {
      if (DebugFlags.isLogEnabled()) {
        Log.i(LOG_TAG, "[H5 RES] update error, switching to backup, use slot A");
      }
      FileUtils.deleteAllInDir(slotBDir);
      final File file = new File(slotBDir, "Failure");
      FileUtils.createOrExistsFile(file);
      setSlotType(SLOT_A);
      currentVersion = slotAVersion;
    } else {
      if (DebugFlags.isLogEnabled()) {
        Log.i(LOG_TAG, "[H5 RES] update error, switching to backup, use assets");
      }
      FileUtils.deleteAllInDir(slotADir);
      FileUtils.deleteAllInDir(slotBDir);
      final File file0 = new File(slotADir, "Failure");
      final File file1 = new File(slotBDir, "Failure");
      FileUtils.createOrExistsFile(file0);
      FileUtils.createOrExistsFile(file1);

      setSlotType(SLOT_ASSETS);
      currentVersion = assetsVersion;
    }
    refreshSlotVersions();
    savePrefs();
    return true;
  }

  /**
   * 取消当前执行中的更新任务
   */
  public void cancelUpdate() {
    if (updateTask != null
        && status == STATUS_RUNNING) {
      ThreadUtils.cancel(updateTask);
    }
  }

  /**
   * 获取当前版本
   */
  public String getCurrentVersion() {
    return currentVersion;
  }

  /**
   * Compares with the stored index path; a null argument counts as changed.
   */
  public boolean isIndexUrlChanged(String localUrl) {
    return !indexUrl.equals(localUrl);
  }

  /**
   * 获取本地绝对路径
   */
  public String getLocalIndexUrl() {
    return fileScheme + getSlotDirPath() + sdkStaticDirName + getIndexUrl();
  }

  /**
   * 获取相对路径
   */
  public String getIndexUrl() {
    if (DebugFlags.isDebugEnabled()) {
      Log.i(LOG_TAG, "h5绝对偏移地址: " + indexUrl);
    }
    if (TextUtils.isEmpty(indexUrl)) {
      indexUrl = defaultIndexUrl;
    }
    if (currentSlot == SLOT_ASSETS) {
      indexUrl = defaultIndexUrl;
    }
    return indexUrl;
  }

  /**
   * 设置H5的绝对路径
   *
   * @param indexUrl 绝对偏移
   */
  public boolean setIndexUrl(String indexUrl) {
    if (DebugFlags.isDebugEnabled()) {
      Log.i(LOG_TAG, "更新H5绝对偏移路径: " + indexUrl);
    }
    if (!TextUtils.isEmpty(indexUrl)) {
      if (!this.indexUrl.equals(indexUrl)) {
        this.indexUrl = indexUrl;
        getPrefs().put("h5IndexUrl", this.indexUrl, true);

        return true;
      }
    }
    return false;
  }

  /**
   * 需要回收资源
   */
  @Deprecated
  public H5ResAutoUpdateUtils requireRestore() {
    restorePending = true;
    return this;
  }

  /**
   * 使下一次插槽解压结果视为失败
   *
   * @return this
   */
  public H5ResAutoUpdateUtils disableUnzipCheck() {
    unzipDisabled = true;
    return this;
  }

  /**
   * 设置上次更新时间为0L 强制开始更新
   */
  public void resetUpdateTime() {
    this.lastUpdateTime = 0L;
    getPrefs().put("kv_h5_last_update_time", 0L);
  }

  /**
   * 删除 A/B 的首页
   *
   * @param slot {@link #SLOT_A} or {@link #SLOT_B}
   * @return true 删除成功
   */
  @WorkerThread
  public boolean deleteSlotIndex(int slot) {

    if (slot == SLOT_A) {
      return FileUtils.delete(slotADir + sdkStaticDirName + getIndexUrl());
    } else if (slot == SLOT_B) {
      return FileUtils.delete(slotBDir + sdkStaticDirName + getIndexUrl());
    }
    return false;
  }

  /**
   * 获取当前插槽的名字
   */
  public String getSlotName() {
    if (currentSlot == SLOT_A) {
      return "slot a";
    } else if (currentSlot == SLOT_B) {
      return "slot b";
    } else {
      return "slot assets";
    }
  }

  /**
   * 设置上次更新时间
   *
   * @param lastUpdateTime 时间戳秒
   */
  private void setLastUpdateTime(long lastUpdateTime) {
    this.lastUpdateTime = lastUpdateTime;
  }

  /**
   * Runs on the main looper and handles the two control messages, retry and check timeout.
   */
  public class UpdateMessageHandler extends Handler {

    public final H5ResAutoUpdateUtils owner;

    public UpdateMessageHandler(Looper looper) {
      super(looper);
      owner = H5ResAutoUpdateUtils.this;
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      try {
        final int what = msg.what;
        // Clears duplicate retries, then re-enters checkUpdate once idle; while busy the same
        // callback is re-posted every 200 ms.
        if (H5ResAutoUpdateUtils.getRetryMessageId() == what) {
          removeMessages(MSG_RETRY);
          if (owner.status == 0) {
            owner.checkUpdate((AutoUpdateCallBack) msg.obj);
          } else {
            sendMessageDelayed(obtainMessage(msg.what, msg.obj), 200L);
          }
        }

        // Cancels a check whose release request is still pending after 3 s and forces status to
        // idle so the next check can start.
        if (H5ResAutoUpdateUtils.getCheckTimeoutMessageId() == what) {
          removeMessages(what);
          owner.cancelUpdate();
          owner.setStatus(0);
        }
      } catch (Exception e) {
        LogUtils.eTag(LOG_TAG, e);
      }
    }
  }
}
