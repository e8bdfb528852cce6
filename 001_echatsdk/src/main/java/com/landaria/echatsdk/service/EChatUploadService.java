/*
 * Uploads chat and ticket attachments in the background and reports their progress to the UI or to
 * another process. Each queued LocalMsg becomes an UploadFileTask that runs in two steps: it first
 * posts to the chat API to get an upload URL and form fields, then streams the file as multipart
 * to that URL. A main-looper handler collapses repeated MSG_CHECK_UPLOAD events into a single
 * queue check, which starts at most five tasks at a time. The uploadTasks list is shared between
 * that check and the task callbacks, and both sides guard it with the list's own lock. Every
 * status change is written to the message repository, then sent as a JSON envelope of functionName
 * and value.
 */
package com.landaria.echatsdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ThrowableUtils;
import com.landaria.echatsdk.core.utils.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.logs.LogManager;
import com.landaria.echatsdk.logs.db.LogAction;
import com.landaria.echatsdk.logs.pub.LogContent;
import com.landaria.echatsdk.model.WorkOrderToken;
import com.landaria.echatsdk.model.local.LocalMsg;
import com.landaria.echatsdk.model.local.VideoLocalMsg;
import com.landaria.echatsdk.model.local.VoiceLocalMsg;
import com.landaria.echatsdk.sdk.pro.ChatMessageHelper;
import com.landaria.echatsdk.sdk.pro.StringConcatUtils;
import com.landaria.echatsdk.sdk.pro.DebugFlags;
import com.landaria.echatsdk.sdk.pro.UploadConfig;
import com.landaria.echatsdk.utils.RequestUtils;
import com.landaria.echatsdk.utils.privacy.I18nRulesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONObject;

/**
 * Started service that owns the upload loop. Each start either adds a message that another process
 * hands over by row id, or just triggers a check of the shared upload queue.
 */
public class EChatUploadService extends Service {

  public static final String LOG_TAG = "EChat_UPS";

  public static final String EXTRA_ECHAT_ID = "extra_echat_id";

  public static final String EXTRA_TOKEN = "extra_token";

  public static final String EXTRA_NONCE = "extra_nonce";

  /**
   * Highest startId handled so far. Any later start that does not exceed it is ignored, apart from
   * startId 0.
   */
  public int lastStartId;

  public static final int MSG_CHECK_UPLOAD = 0x1;
  // 其他进程上传任务
  public static final int MSG_OTHER_PROCESS_TASK = 0x2;

  public static final long CHECK_DELAY_MILLIS = 1000;

  /**
   * Created in onCreate on the main looper, so all scheduling and handleMessage calls run on the
   * main thread.
   */
  public UploadHandler uploadHandler;
  /**
   * Tasks currently uploading. It is read and changed only under synchronized(uploadTasks), by
   * checkUploadTasks and by each task's callbacks. Its size limits concurrency to five.
   */
  public final ArrayList<ThreadUtils.Task> uploadTasks = new ArrayList<>();

  @Override
  public void onCreate() {
    super.onCreate();
    uploadHandler = new UploadHandler(Looper.getMainLooper());
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Only starts with a new startId pass. For example, after startId 4 has been handled, a
    // replayed startId 3 does nothing, while startId 5 is processed.
    LogUtils.iTag(LOG_TAG, "Upload Service onStartCommand ", intent, flags, startId, lastStartId);
    // 只处理新的 startId
    if (startId == 0 || startId > lastStartId) {
      lastStartId = startId;
      int echatId;
      // A null intent is treated as a plain queue check, which covers the system restarting a
      // START_STICKY service without an intent.
      if (intent == null) {
        echatId = 0;
      } else {
        echatId = intent.getIntExtra(EXTRA_ECHAT_ID, 0);
      }
      // A positive echatId means another process saved the message. Its work-order token and nonce
      // are stored globally before the message is queued, because ticket uploads read them later
      // in UploadFileTask.
      if (echatId > 0) {
        String workToken = intent.getStringExtra(EXTRA_TOKEN);
        String nonce = intent.getStringExtra(EXTRA_NONCE);
        EChatCore.getInstance().setWorkOrderToken(new WorkOrderToken(workToken, nonce));
        uploadHandler.sendMessage(Message.obtain(uploadHandler, MSG_OTHER_PROCESS_TASK, echatId));
      } else {
        scheduleEventNow(MSG_CHECK_UPLOAD);
      }
    }
    // START_STICKY asks the system to recreate the service after it is killed, which leads to the
    // null-intent path above.
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return new Binder();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Returns Strings as they are and converts anything else with String.valueOf. A null argument
   * therefore gives the text "null", not null.
   */
  public String asString(Object value) {
    if (value instanceof String) {
      return (String) value;
    }
    try {
      return String.valueOf(value);
    } catch (Exception e) {
      LogUtils.eTag(LOG_TAG, e);
    }
    return null;
  }

  /**
   * 数值转long，转换失败返回0
   *
   * @param value Object
   * @return 转换结果
   */
  public Long toLong(Object value) {
    // Null and values that cannot be parsed both give 0. For example, "42" gives 42, while "12.5"
    // and "abc" give 0 without logging.
    if (value == null) {
      return 0L;
    }
    if (value instanceof Long) {
      return (Long) value;
    }
    try {
      return Long.parseLong(String.valueOf(value));
    } catch (NumberFormatException e) {
    }
    return 0L;
  }

  /**
   * Parses the string form. A null argument becomes "null", fails to parse, gets logged, and gives
   * 0, just like "abc".
   */
  public int toInt(Object value) {
    if (value instanceof Integer) {
      return (Integer) value;
    }
    try {
      return Integer.parseInt(String.valueOf(value));
    } catch (NumberFormatException e) {
      LogUtils.eTag(LOG_TAG, e);
    }
    return 0;
  }

  /**
   * Uploads one queued message. doInBackground throws on any failure, which sends control to
   * onFail. Every callback removes the task from uploadTasks and, except onCancel, schedules
   * another queue check, so the queue drains one finished task at a time.
   */
  public class UploadFileTask extends ThreadUtils.Task<String> {

    public LocalMsg msg;

    public UploadFileTask(LocalMsg msg) {
      this.msg = msg;
    }

    @Override
    public String doInBackground() throws Throwable {
      // Looks up the stored message row by visitor, company and clientFileId. Later steps change
      // both this entity and msg so that the stored data mirrors the LocalMsg JSON.
      ChatMessage chatMessage = EChatCore.getInstance().getMessageRepository().getMessageByClientFileId(EChatCore.getInstance().getVisitorId(), Long.valueOf(msg.getCompanyId().longValue()), msg.getClientFileId());

      if (DebugFlags.isHttpDebug()) {
        Log.i(LOG_TAG, "Upload LocalMsg -> " + GsonUtils.toJson(msg));
      }

      String uploadTokenUrl = EChatCore.getInstance().getApiUrl() + "/chatapi/sdkguctf";
      if (DebugFlags.httpLog) {
        Log.i(LOG_TAG, "Upload token url -> " + uploadTokenUrl);
      }
      FormBody.Builder paramsBuilder = new FormBody.Builder();
      paramsBuilder.add("appId", EChatCore.getInstance().getCompanyKey());
      paramsBuilder.add("appSecret", EChatCore.getInstance().getAppKey());
      // Maps the local file type to the code the API expects. For example, a local type 1 is sent
      // as fileType "4", and any type other than 1, 3 or 4 is sent as "0".
      if (msg.getFileType() == 1) {
        paramsBuilder.add("fileType", String.valueOf(4));
      } else if (msg.getFileType() == 3) {
        paramsBuilder.add("fileType", String.valueOf(1));
      } else if (msg.getFileType() == 4) {
        paramsBuilder.add("fileType", String.valueOf(2));
      } else {
        paramsBuilder.add("fileType", String.valueOf(0));
      }
      paramsBuilder.add("encryptVId", EChatCore.getInstance().getEncryptVid());

      String metaData = EChatCore.getInstance().getMetaData();
      if (!TextUtils.isEmpty(metaData)) {
        paramsBuilder.add("metaData", metaData);
      }

      paramsBuilder.add("from", "3");
      Integer voiceDuration = null;
      // Only type 3 carries a duration, and the cast assumes that such messages are VoiceLocalMsg
      // instances.
      if (msg.getFileType() == 3) {
        voiceDuration = ((VoiceLocalMsg) msg).getDuration();
      }
      if (voiceDuration != null) {
        paramsBuilder.add("voiceDuration", voiceDuration.toString());
      }

      // Ticket uploads send the token and nonce stored from onStartCommand. That token must be set
      // before a ticket message reaches this point.
      if (msg.isOrder()) {
        WorkOrderToken workOrderToken = EChatCore.getInstance().getWorkOrderToken();
        paramsBuilder.add("token", workOrderToken.token);
        paramsBuilder.add("nonce", workOrderToken.nonce);
      }

      paramsBuilder.add("companyId", String.valueOf(msg.getCompanyId()));
      paramsBuilder.add("platformSign", EChatCore.getInstance().getSha1ForCompany(msg.getCompanyId().longValue()));
      paramsBuilder.add("clientFileId", msg.getClientFileId());

      RequestBody requestBody = paramsBuilder.build();

      Request request = new Request.Builder().url(uploadTokenUrl).post(requestBody).build();

      Response response = RequestUtils.getInstance(getApplication()).getOkHttpClient().newCall(request).execute();
      // Phase one succeeded at the HTTP level. The JSON must also report successful=true before
      // the result's formMap and upload URL are used.
      if (response.isSuccessful()) {
        JSONObject dataJO = new JSONObject(response.body().string());
        if (dataJO.optBoolean("successful")) {
          JSONObject jsonObject = dataJO.optJSONObject("result");
          JSONObject dataMap = jsonObject.optJSONObject("formMap");
          String uploadUrl = jsonObject.optString("uploadHttpsUrl");

          if (DebugFlags.httpLog) {
            Log.i(LOG_TAG, "Upload upload url -> " + uploadUrl);
          }
          if (DebugFlags.httpLog) {
            Log.i(LOG_TAG, "Upload upload params -> " + dataMap.toString());
          }
          // A positive maxFileSize from the server overrides the configured limit. A missing value
          // gives 0 and leaves the limit unchanged.
          Long maxFileSize = jsonObject.optLong("maxFileSize");
          if (maxFileSize > 0) {
            UploadConfig.InstanceHolder.getInstance().setFileSize(maxFileSize);
          }

          // 保存identityKey
          String identityKey = dataMap.optString("key");
          msg.setIdentityKey(identityKey);
          chatMessage.setIdentityKey(identityKey);
          // 上传开始
          notifyUploadStart(msg, chatMessage);
          // 进行上传
          MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
          multipartBodyBuilder.setType(MultipartBody.FORM);
          // Every server-supplied form field is copied into the multipart body ahead of the file
          // part, in the order the JSONObject's keys() returns them.
          Iterator<String> iterator = dataMap.keys();
          // 添加上传参数
          while (iterator.hasNext()) {
            String key = iterator.next();
            String value = dataMap.optString(key);
            multipartBodyBuilder.addFormDataPart(key, value);
          }

          String fileName;
          String file;
          // Video messages take their name and path from the video-specific fields. All other
          // types use getLocalFile.
          if (msg.getFileType() == 4) {
            VideoLocalMsg videoMsg = (VideoLocalMsg) msg;
            fileName = videoMsg.getLocalVideoName();
            multipartBodyBuilder.addFormDataPart("x:filename", fileName);
            file = videoMsg.getLocalVideoPath();
          } else {
            fileName = getLocalFileName(msg.getLocalFile());
            multipartBodyBuilder.addFormDataPart("x:filename", fileName);
            file = msg.getLocalFile();
          }

          // A missing file aborts the task. The exception sends control to onFail, which resets
          // the message's status.
          if (!localFileExists(file)) {
            throw new Exception("The File is null");
          }

          // The part filename is prefixed with the elapsed-realtime clock. For example, 123456 and
          // "a.jpg" give "123456a.jpg".
          String fileCacheName = SystemClock.elapsedRealtime() + fileName;
          ParcelFileDescriptor uploadPfd = null;
          // Content URIs are streamed through a read-only descriptor. The descriptor is kept in
          // uploadPfd so that it can be closed only after the request has finished writing.
          if (EChatCoreUtils.isContent(file)) {
            Context context = Utils.getApp();
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(Uri.parse(file), "r");
            uploadPfd = pfd;
            // Streams the descriptor in chunks of up to 2048 bytes and reports throttled progress.
            // The length comes from the descriptor's stat size.
            multipartBodyBuilder.addFormDataPart("file", fileCacheName, new RequestBody() {

              private final LocalMsg uploadMsg = msg;
              private final ChatMessage uploadChatMsg = chatMessage;
              public long lastNotifyMillis = TimeUtils.getNowMills();
              public float lastProgress;

              @Override
              public MediaType contentType() {
                return MediaType.parse("multipart/form-data");
              }

              @Override
              public long contentLength() throws IOException {
                return pfd.getStatSize();
              }

              @Override
              public void writeTo(BufferedSink sink) throws IOException {
                Source source = Okio.source(new FileInputStream(pfd.getFileDescriptor()));
                Buffer buffer = new Buffer();

                long total = 0;
                long contentLength = contentLength();
                long read;
                while ((read = source.read(buffer, 2048)) != -1) {
                  sink.write(buffer, read);
                  total += read;

                  // Progress is a percentage of the content length. For example, 25000 of 100000
                  // bytes gives 25.0.
                  float fileProgress = total * 1f / contentLength * 100;
                  long nowMills = TimeUtils.getNowMills();
                  float diffProgress = fileProgress - lastProgress;

                  // A jump of 10 points or more is reported at once. Smaller gains are reported
                  // only after 300 ms have passed since the last report, and only if they exceed 1
                  // point. For example, with lastProgress 20, reaching 31 reports at once, while
                  // reaching 20.8 after 400 ms is skipped.
                  if (diffProgress >= 10) {
                    lastProgress = fileProgress;
                    uploadMsg.setProgress((int) fileProgress);
                    lastNotifyMillis = nowMills;
                    notifyUploadProgress(uploadMsg, uploadChatMsg);
                    continue;
                  }
                  if (nowMills - lastNotifyMillis < 300) {
                    continue;
                  }
                  if (diffProgress <= 1) {
                    if (DebugFlags.isDebugEnabled()) {
                      Log.w(LOG_TAG, "[DEBUG] diffProgress < 1%");
                    }
                    continue;
                  }

                  lastNotifyMillis = nowMills;
                  lastProgress = fileProgress;
                  uploadMsg.setProgress((int) fileProgress);

                  if (DebugFlags.isDebugEnabled()) {
                    Log.w(LOG_TAG, "[DEBUG] 上传 正在上传 更新进度数据：" + uploadMsg.getProgress() + "%,  :" + GsonUtils.toJson(uploadMsg));
                  }

                  notifyUploadProgress(uploadMsg, uploadChatMsg);
                }
              }
            });
          } else {
            // A file URI is reduced to its path, and anything else is treated as a plain
            // filesystem path.
            File file1;
            if (EChatCoreUtils.isFile(file)) {
              file1 = new File(Uri.parse(file).getPath());
            } else {
              file1 = new File(file);
            }
            // Same throttled streaming as the content-URI body, reading from the File. The source
            // is closed in finally even if the sink write throws.
            multipartBodyBuilder.addFormDataPart("file", fileCacheName, new RequestBody() {

              private final LocalMsg uploadMsg = msg;
              private final ChatMessage uploadChatMsg = chatMessage;
              public long lastNotifyMillis = TimeUtils.getNowMills();
              public float lastProgress;

              @Override
              public MediaType contentType() {
                return MediaType.parse("multipart/form-data");
              }

              @Override
              public long contentLength() throws IOException {
                return file1.length();
              }

              @Override
              public void writeTo(BufferedSink sink) throws IOException {
                // Because writeTo can be called once for each attempt to send the body, each call
                // opens a new source and starts with its own total at 0.
                Source source = Okio.source(file1);
                try {
                  Buffer buffer = new Buffer();

                  long total = 0;
                  long contentLength = contentLength();
                  long read;
                  while ((read = source.read(buffer, 2048)) != -1) {
                    sink.write(buffer, read);
                    total += read;

                    float fileProgress = total * 1f / contentLength * 100;
                    long nowMills = TimeUtils.getNowMills();
                    float diffProgress = fileProgress - lastProgress;

                    if (diffProgress >= 10) {
                      lastProgress = fileProgress;
                      uploadMsg.setProgress((int) fileProgress);
                      lastNotifyMillis = nowMills;
                      notifyUploadProgress(uploadMsg, uploadChatMsg);
                      continue;
                    }
                    if (nowMills - lastNotifyMillis < 300) {
                      continue;
                    }
                    if (diffProgress <= 1) {
                      if (DebugFlags.isDebugEnabled()) {
                        Log.w(LOG_TAG, "[DEBUG] diffProgress < 1%");
                      }
                      continue;
                    }

                    lastNotifyMillis = nowMills;
                    lastProgress = fileProgress;
                    uploadMsg.setProgress((int) fileProgress);

                    if (DebugFlags.isDebugEnabled()) {
                      Log.w(LOG_TAG, "[DEBUG] 上传 正在上传 更新进度数据：" + uploadMsg.getProgress() + "%,  :" + GsonUtils.toJson(uploadMsg));
                    }

                    notifyUploadProgress(uploadMsg, uploadChatMsg);
                  }
                } finally {
                  source.close();
                }
              }
            });
          }

          Response uploadResponse;
          // The descriptor is closed only after execute returns or throws, because OkHttp calls
          // writeTo while inside execute and still needs it open until then.
          try {
            RequestBody uploadRequestBody = multipartBodyBuilder.build();
            Request uploadRequest = new Request.Builder().url(uploadUrl).post(uploadRequestBody).build();
            uploadResponse = RequestUtils.getInstance(getApplicationContext()).getOkHttpUploadClient().newCall(uploadRequest).execute();
          } finally {
            if (uploadPfd != null) {
              uploadPfd.close();
            }
          }

          if (uploadResponse.isSuccessful()) {
            String result = uploadResponse.body().string();
            if (DebugFlags.httpLog) {
              Log.w(LOG_TAG, "[DEBUG] 上传 onReqSuccess  上传结果 - " + result);
              Log.i(LOG_TAG, "[DEBUG] 上传 onReqSuccess  上传信息 - " + msg.toString());
            }

            JSONObject json = JsonUtils.fromJson(result);
            // Ticket uploads count as successful only when sourceUrl, or fileUrl as a fallback, is
            // non-empty. The whole response JSON is then merged into the native extra, and keys
            // from the response overwrite existing keys with the same name.
            if (msg.isOrder()) {
              LogUtils.iTag(LOG_TAG, "This ticket file to upload");
              String sourceUrl = json.optString("sourceUrl", json.optString("fileUrl"));
              if (TextUtils.isEmpty(sourceUrl)) {
                throw new Exception(StringConcatUtils.concat("The ticket upload failed, sourceUrl:", sourceUrl));
              }
              Map<String, Object> ext = new HashMap<>();
              if (chatMessage.getNativeExtra() != null) {
                ext.putAll(chatMessage.getNativeExtra());
              }
              Iterator<String> iterator1 = json.keys();
              while (iterator1.hasNext()) {
                String key = iterator1.next();
                Object value = json.opt(key);
                ext.put(key, value);
              }
              chatMessage.setNativeExtra(ext);
              // 保存上传成功信息
              saveSuccessfulUpload(msg, chatMessage);
            } else {
              LogUtils.iTag(LOG_TAG, "This chat file to upload");
              // For chat uploads, a missing errcode defaults to 0 and counts as success, and that
              // branch only logs. A non-zero errcode marks the message failed through
              // saveFailedUpload, without throwing.
              int i = json.optInt("errcode", 0);
              if (i == 0) {
                if (DebugFlags.uploadLog) {
                  Log.w(LOG_TAG, "[DEBUG] 上传 onReqSuccess  上传成功结果 - " + result);
                  Log.i(LOG_TAG, "[DEBUG] 上传 onReqSuccess  上传成功信息 - " + msg.toString());
                }
              } else {
                if (DebugFlags.uploadLog) {
                  Log.w(LOG_TAG, "[DEBUG] 上传 onReqSuccess  上传失败 - " + result);
                  ToastUtils.showShort(result);
                }
                saveFailedUpload(msg, chatMessage);
              }
            }
          } else {
            // A non-2xx upload response is turned into an exception that includes the request id
            // header, the HTTP code and the body, so onFail logs all three.
            throw new Exception("Upload file failure: \n" +
                "X-Reqid: " + uploadResponse.header("X-Reqid") + "\n" +
                "http code : " + uploadResponse.code() + "\n" +
                "body: " + uploadResponse.body().string());
          }
        } else {
          // The HTTP call to the token API succeeded, but the API reported failure. Its error code
          // and message go into the exception text for onFail.
          String errorCode = dataJO.optString("errorCode");
          String errorMsg = dataJO.optString("errorMsg");
          throw new Exception("Apply for token failure: \nerrorCode: " + errorCode + "\nerrorMsg: " + errorMsg);
        }
      } else {
        response.close();
        throw new Exception("token api error: \nrequest code: " + response.code());
      }
      return null;
    }

    @Override
    public void onSuccess(String result) {
      synchronized (uploadTasks) {
        uploadTasks.remove(this);
      }
      scheduleEventNow(MSG_CHECK_UPLOAD);
    }

    @Override
    public void onCancel() {
      synchronized (uploadTasks) {
        uploadTasks.remove(this);
      }
    }

    @Override
    public void onFail(Throwable t) {
      synchronized (uploadTasks) {
        uploadTasks.remove(this);
      }
      StringBuilder sb = new StringBuilder();
      sb.append("Upload file failure: \n")
          .append("time: ").append(com.landaria.echatsdk.logs.Utils.getLogTimeString()).append("\n")
          .append("LocalMsg: ").append(GsonUtils.toJson(msg)).append("\n")
          .append("Exception: ").append(ThrowableUtils.getFullStackTrace(t));
      LogManager.getInstance().collectLog(6, LogAction.UPLOAD_FAIL, new LogContent(null, null, sb.toString()).toJSON());
      LogUtils.eTag(LOG_TAG, t);
      resetAndReupload(Long.valueOf(msg.getCompanyId()), msg);
      scheduleEventNow(MSG_CHECK_UPLOAD);
    }
  }

  /**
   * 添加其他进程发送的信息
   *
   * @param echatId echatId
   */
  public final void addOtherProcessTask(int echatId) {
    ThreadUtils.executeByIo(new ThreadUtils.Task<Integer>() {
      @Override
      public Integer doInBackground() throws Throwable {
        ChatMessage chatMessage = EChatCore.getInstance().getMessageRepository().getMessageByRowId(Integer.valueOf(echatId));
        LocalMsg msg = ChatMessageHelper.toLocalMsg(chatMessage);
        LogUtils.iTag(LOG_TAG, "添加来自别的进程任务：" + GsonUtils.toJson(msg));
        UploadConfig.InstanceHolder.getInstance().enqueueMsg(msg);
        return echatId;
      }

      @Override
      public void onSuccess(Integer result) {
        scheduleEventNow(MSG_CHECK_UPLOAD);
      }

      @Override
      public void onCancel() {

      }

      @Override
      public void onFail(Throwable t) {
        LogUtils.eTag(LOG_TAG, t);
        // 该情况不做任何处理，记录日志即可
      }
    });
  }

  public static int sequence = 3;

  /**
   * 事件调度
   *
   * @param what          事件what
   * @param delayedMillis 0 - MAX
   * @param replace       事件已在队列中时是否立即重新执行
   */
  public final void scheduleEvent(int what, long delayedMillis, boolean replace) {
    if (!uploadHandler.hasMessages(what)) {
      if (delayedMillis == 0) {
        // 立即执行
        uploadHandler.sendEmptyMessage(what);
      } else {
        // 延期执行
        uploadHandler.sendEmptyMessageDelayed(what, delayedMillis);
      }
    } else {
      if (replace) {
        LogUtils.iTag(LOG_TAG, "this event is run now  -  " + what);
        uploadHandler.removeMessages(what);
        uploadHandler.sendEmptyMessage(what);
      } else {
        LogUtils.iTag(LOG_TAG, "this event is ready to run  -  " + what);
      }
    }
  }

  /**
   * 基于重置再次调度事件
   *
   * @param what          事件what
   * @param delayedMillis 0：立即执行 > 0：延期执行
   */
  public final void scheduleEventDelayed(int what, long delayedMillis) {
    // Delays only when nothing is pending. For example, if MSG_CHECK_UPLOAD is already queued,
    // calling this with 1000 ms runs the check at once, because replace is true.
    scheduleEvent(what, delayedMillis, true);
  }

  /**
   * 调度立即执行的事件
   *
   * @param what 事件what
   */
  public final void scheduleEventNow(int what) {
    scheduleEvent(what, 0, true);
  }

  public class UploadHandler extends Handler {

    public UploadHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      int what = msg.what;
      if (MSG_CHECK_UPLOAD == what) {
        LogUtils.iTag(LOG_TAG, "Check Upload Task Now!");
        removeMessages(what);
        checkUploadTasks();
      } else if (MSG_OTHER_PROCESS_TASK == what) {
        LogUtils.iTag(LOG_TAG, "Other Process Task echatId: " + msg.obj);
        // msg.obj holds the boxed echatId placed there by onStartCommand.
        addOtherProcessTask((Integer) msg.obj);
      }
    }
  }

  /**
   * 检查上传任务
   */
  public final void checkUploadTasks() {
    ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
      @Override
      public String doInBackground() throws Throwable {
        synchronized (uploadTasks) {
          while (UploadConfig.InstanceHolder.getInstance().queueSize() > 0 && uploadTasks.size() < 5) {
            LocalMsg msg = UploadConfig.InstanceHolder.getInstance().pollMsg();
            UploadFileTask task = new UploadFileTask(msg);
            uploadTasks.add(task);
            ThreadUtils.executeByIo(task);
          }
        }
        return null;
      }

      @Override
      public void onSuccess(String result) {
        LogUtils.iTag(LOG_TAG, "Check Upload task over!");
        // If nothing is running but messages remain queued, another check is scheduled after
        // CHECK_DELAY_MILLIS so that the queue is not left stalled.
        if (uploadTasks.size() == 0 && UploadConfig.InstanceHolder.getInstance().queueSize() > 0) {
          scheduleEventDelayed(MSG_CHECK_UPLOAD, CHECK_DELAY_MILLIS);
        }
      }

      @Override
      public void onCancel() {

      }

      @Override
      public void onFail(Throwable t) {
        // A failed check is retried after CHECK_DELAY_MILLIS.
        LogUtils.eTag(LOG_TAG, t);
        scheduleEventDelayed(MSG_CHECK_UPLOAD, CHECK_DELAY_MILLIS);
      }
    });
  }

  /**
   * Content URIs get the name from the content resolver. Other inputs use the last path segment,
   * so both "/sdcard/a.jpg" and a file URI with that path give "a.jpg".
   */
  public final String getLocalFileName(String localFile) {
    if (EChatCoreUtils.isContent(localFile)) {
      return EChatCoreUtils.queryUriFileName(getApplicationContext(), Uri.parse(localFile));
    } else {
      File fi;
      if (EChatCoreUtils.isFile(localFile)) {
        fi = new File(Uri.parse(localFile).getPath());
      } else {
        fi = new File(localFile);
      }
      return fi.getName();
    }
  }

  /**
   * Stores a Uri for content inputs and a File otherwise under the key "file", replacing any
   * earlier value stored under that key.
   */
  public final void putFileIntoMap(String localFile, LinkedHashMap<String, Object> map) {
    if (EChatCoreUtils.isContent(localFile)) {
      map.put("file", Uri.parse(localFile));
    } else {
      File fi;
      if (EChatCoreUtils.isFile(localFile)) {
        fi = new File(Uri.parse(localFile).getPath());
      } else {
        fi = new File(localFile);
      }
      map.put("file", fi);
    }
  }

  /**
   * Content URIs are checked through the content resolver and other inputs through File.exists.
   * Path handling follows the same rules as getLocalFileName.
   */
  public final boolean localFileExists(String localVideoPath) {
    if (EChatCoreUtils.isContent(localVideoPath)) {
      return EChatCoreUtils.queryUriFilExists(getApplicationContext(), Uri.parse(localVideoPath));
    } else {
      File file;
      if (EChatCoreUtils.isFile(localVideoPath)) {
        file = new File(Uri.parse(localVideoPath).getPath());
      } else {
        file = new File(localVideoPath);
      }
      return file.exists();
    }
  }

  /**
   * 通知上传任务开始
   *
   * @param msg LocalMsg
   */
  public final void notifyUploadStart(LocalMsg msg, ChatMessage chatMessage) {
    msg.setSendStatus(3);
    chatMessage.setData(GsonUtils.fromJson(msg.toJSONString(), GsonUtils.getMapType(String.class, Object.class)));
    chatMessage.setSendStatus(3);
    EChatCore.getInstance().getMessageRepository().updateMessage(chatMessage);
    Map<String, Object> map = new HashMap<>();
    map.put("functionName", "uploadStart");
    map.put("value", chatMessage);
    String jsonStr = GsonUtils.toJson(map);
    if (msg.isOtherProcess()) {
      broadcastToApp(jsonStr);
    } else {
      UiMessageUtils.getInstance().send(EChatConstants.HANDLE_UPLOAD_SERVICE_MESSAGE, jsonStr);
    }
  }

  /**
   * Unlike notifyUploadStart, progress updates only change the objects in memory and notify
   * listeners. The repository keeps the progress written at start until success or failure writes
   * it again. This method runs on the upload thread, from inside writeTo.
   */
  public final void notifyUploadProgress(LocalMsg msg, ChatMessage chatMessage) {
    // 通知UI进度更新
    msg.setSendStatus(3);
    chatMessage.setData(GsonUtils.fromJson(msg.toJSONString(), GsonUtils.getMapType(String.class, Object.class)));
    chatMessage.setSendStatus(3);
    Map<String, Object> map = new HashMap<>();
    map.put("functionName", "uploadProgress");
    map.put("value", chatMessage);
    String jsonStr = GsonUtils.toJson(map);
    if (msg.isOtherProcess()) {
      broadcastToApp(jsonStr);
    } else {
      UiMessageUtils.getInstance().send(EChatConstants.HANDLE_UPLOAD_SERVICE_MESSAGE, jsonStr);
    }
  }

  /**
   * Setting the package to the app's own package limits delivery to receivers inside this app. The
   * package name is also sent as an extra.
   */
  public final void broadcastToApp(String content) {
    Intent intent = new Intent("com.landaria.echatsdk.action.FORWARD_OTHER_CONTENT");
    intent.putExtra("extra_subscription_message", content);
    String packageName = getPackageName();
    intent.putExtra("extra_sdk_package_name", packageName);
    intent.setPackage(packageName);
    sendBroadcast(intent);
  }

  /**
   * The envelope carries the whole updated ChatMessage, so receivers get the merged native extra
   * and status 1.
   */
  public void notifyUploadSuccess(LocalMsg msg, ChatMessage chatMessage) {
    Map<String, Object> map = new HashMap<>();
    map.put("functionName", "uploadSuccess");
    map.put("value", chatMessage);
    String content = GsonUtils.toJson(map);
    LogUtils.iTag(LOG_TAG, StringConcatUtils.concat(" 转发H5数据：", content));
    if (msg.isOtherProcess()) {
      broadcastToApp(content);
    } else {
      UiMessageUtils.getInstance().send(EChatConstants.HANDLE_UPLOAD_SERVICE_MESSAGE, content);
    }
  }

  /**
   * Unlike the other notifications, the value here is only the clientFileId, not the message
   * entity.
   */
  public final void notifyUploadFailure(LocalMsg msg) {
    if (DebugFlags.isDebugEnabled()) {
      LogUtils.iTag(LOG_TAG, "[DEBUG] 上传失败 clientFileId: " + msg.getClientFileId());
    }
    Map<String, Object> map = new HashMap<>();
    map.put("functionName", "uploadFailure");
    map.put("value", msg.getClientFileId());
    String jsonStr = GsonUtils.toJson(map);
    if (msg.isOtherProcess()) {
      broadcastToApp(jsonStr);
    } else {
      UiMessageUtils.getInstance().send(EChatConstants.HANDLE_UPLOAD_SERVICE_MESSAGE, jsonStr);
    }
  }

  /**
   * 保存上传成功信息
   *
   * @param msg         上传源
   * @param chatMessage 上传成功的消息实体
   */
  public final void saveSuccessfulUpload(LocalMsg msg, ChatMessage chatMessage) {
    msg.setSendStatus(1);
    // 上传成功进度为100
    msg.setProgress(100);
    chatMessage.setData(GsonUtils.fromJson(msg.toJSONString(), GsonUtils.getMapType(String.class, Object.class)));
    chatMessage.setSendStatus(1);
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        EChatCore.getInstance().getMessageRepository().updateMessage(chatMessage);
      }
    };
    if (ThreadUtils.isMainThread()) {
      ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
        @Override
        public Object doInBackground() throws Throwable {
          runnable.run();
          return null;
        }

        @Override
        public void onSuccess(Object result) {
          if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag(LOG_TAG, "[DEBUG] 上传成功 : ", GsonUtils.toJson(msg));
          }
          notifyUploadSuccess(msg, chatMessage);
        }
      });
    } else {
      runnable.run();
      if (DebugFlags.isDebugEnabled()) {
        LogUtils.iTag(LOG_TAG, "[DEBUG] 上传成功 : ", GsonUtils.toJson(msg));
      }

      notifyUploadSuccess(msg, chatMessage);
    }
  }

  /**
   * 保存上传失败信息
   *
   * @param msg         上传的信息
   * @param chatMessage 消息实体
   */
  public final void saveFailedUpload(LocalMsg msg, ChatMessage chatMessage) {
    msg.setSendStatus(0);
    // 上传失败进度为0
    msg.setProgress(0);
    chatMessage.setData(GsonUtils.fromJson(msg.toJSONString(), GsonUtils.getMapType(String.class, Object.class)));
    chatMessage.setSendStatus(0);
    Runnable saveRunnable = new Runnable() {
      @Override
      public void run() {
        EChatCore.getInstance().getMessageRepository().updateMessage(chatMessage);

        String lastMsg = I18nRulesUtils.getInstance(Utils.getApp()).handleSendMessage(chatMessage.getData(), true);
        if (!TextUtils.isEmpty(lastMsg)) {
          if (DebugFlags.isDebugEnabled()) {
            Log.i(LOG_TAG, "handleFailureMessage: 发送端 最后一条消息：" + lastMsg);
          }

          // The company id is narrowed to int and widened again to long to match the chat
          // repository lookup.
          Chat chat = EChatCore.getInstance().getChatRepository().findByVisitorAndCompany(EChatCore.getInstance().getVisitorId(), (long) chatMessage.getCompanyId().intValue());
          chat.setLastMessage(lastMsg);
          chat.updateTm();
          EChatCore.getInstance().getChatRepository().updateChat(chat);
        }
      }
    };
    if (ThreadUtils.isMainThread()) {
      ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
        @Override
        public Object doInBackground() throws Throwable {
          saveRunnable.run();
          return null;
        }

        @Override
        public void onSuccess(Object result) {
          if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag(LOG_TAG, "[DEBUG] 上传失败 : ", GsonUtils.toJson(msg));
          }
          notifyUploadFailure(msg);
        }
      });
    } else {
      saveRunnable.run();
      if (DebugFlags.isDebugEnabled()) {
        LogUtils.iTag(LOG_TAG, "[DEBUG] 上传失败 : ", GsonUtils.toJson(msg));
      }
      notifyUploadFailure(msg);
    }
  }

  /**
   * 重置消息发送状态并通知上传失败
   *
   * @param companyId 公司Id
   * @param msg       上传的信息
   */
  public final void resetAndReupload(Long companyId, LocalMsg msg) {
    Runnable resetRunnable = new Runnable() {
      @Override
      public void run() {
        ChatMessage chatMessage = EChatCore.getInstance().getMessageRepository().getMessageByClientFileId(EChatCore.getInstance().getVisitorId(), Long.valueOf(companyId.longValue()), msg.getClientFileId());
        msg.setSendStatus(0);
        chatMessage.setData(GsonUtils.fromJson(msg.toJSONString(), GsonUtils.getMapType(String.class, Object.class)));
        chatMessage.setSendStatus(0);
        EChatCore.getInstance().getMessageRepository().updateMessage(chatMessage);
        notifyUploadFailure(msg);
      }
    };
    if (ThreadUtils.isMainThread()) {
      ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
        @Override
        public String doInBackground() throws Throwable {
          resetRunnable.run();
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
          LogUtils.eTag(LOG_TAG, t);
        }
      });
    } else {
      resetRunnable.run();
    }
  }
}
