/*
 * Downloads the media files queued in ParamCache, one request per identity key, and writes each
 * file's progress and outcome into the matching ChatMessage's native extras. onStartCommand starts
 * a pass only for a new start id while no pass is running, and the pass enqueues every pending
 * entry with the download library. Progress callbacks publish the message as JSON through
 * UiMessageUtils. The result callback also removes the entry from ParamCache, stores a file record
 * on success and saves the extras to the message repository, moving the database work to an IO
 * thread when it is called on the main thread.
 */
package com.landaria.echatsdk.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.core.util.Pair;

import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.datalib.entity.FileData;
import com.landaria.echatsdk.download.DownloadException;
import com.landaria.echatsdk.download.DownloadImpl;
import com.landaria.echatsdk.download.DownloadListenerAdapter;
import com.landaria.echatsdk.download.Extra;
import com.landaria.echatsdk.download.ResourceRequest;
import com.landaria.echatsdk.sdk.pro.DownloadFileBridgeHandler;
import com.landaria.echatsdk.sdk.pro.ParamCache;
import com.landaria.echatsdk.sdk.pro.ChatMessageRepository;
import com.landaria.echatsdk.sdk.pro.DebugFlags;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于下载媒体文件的服务
 */
public class EChatDownloadService extends Service {

    public final static String TAG = "EChat_DLS";
    /**
     * Blocks a second pass while startPendingDownloads is running; it is written through the
     * synchronized setter but read unlocked in onStartCommand, and volatile makes the latest write
     * visible there.
     */
    public volatile boolean downloading = false;
    /**
     * Highest start id seen so far; a request with a lower or equal id starts nothing.
     */
    public int lastStartId;

    public synchronized void setDownloading(boolean value) {
        this.downloading = value;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DebugFlags.isDebugEnabled()) {
            LogUtils.wTag(TAG, "onStartCommand ", intent, flags, startId);
        }

        // A start id of 0 always passes; any other id must be above the last one, so ids 3 then 2
        // run a pass only for 3.
        if (startId == 0 || startId > lastStartId) {
            lastStartId = startId;

            if (!downloading) {
                startPendingDownloads();
            }
        }

        // START_STICKY lets the system recreate the service after it is killed and call
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    /**
     * A null map is rejected by ObjectUtils.requireNonNull; a missing key returns null, the same
     * as a key mapped to null.
     */
    public Object getExtraValue(Map<String, Object> nativeExtra, String key) {
        ObjectUtils.requireNonNull(nativeExtra);
        if (nativeExtra.containsKey(key)) {
            return nativeExtra.get(key);
        }
        return null;
    }

    /**
     * String.valueOf never returns null, so a null value comes back as the text "null".
     */
    public String toStringSafe(Object value) {
        if (value instanceof String) {
            return String.valueOf(value);
        } else {
            try {
                return String.valueOf(value);
            } catch (Exception e) {
                LogUtils.eTag(TAG, e);
            }
        }

        return null;
    }

    /**
     * Integers pass straight through; anything else is parsed from its text, and a failed parse
     * gives 0, so null ("null"), 2.0 ("2.0") and "abc" all become 0 while "1" becomes 1.
     */
    public int toIntSafe(Object value) {
        if (value instanceof Integer) {
            return (int) value;
        } else {
            try {
                return Integer.parseInt(String.valueOf(value));
            } catch (NumberFormatException e) {
                LogUtils.eTag(TAG, e);
            }
        }

        return 0;
    }

    /**
     * Each ParamCache entry maps an identity key to a pair of download URL and local path; the
     * cached message under the same key supplies downloadType and isNeedOpen from its native
     * extras.
     */
    public final void startPendingDownloads() {
        setDownloading(true);

        Map<String, Pair<String, String>> params = ParamCache.SingletonHolder.getInstance().getDownloadParams();

        for (Map.Entry<String, Pair<String, String>> entry : params.entrySet()) {
            final String identityKey = entry.getKey();
            final String url = entry.getValue().first;
            String localPath = entry.getValue().second;
            ChatMessage chatMessage = ParamCache.SingletonHolder.getInstance().getMessage(identityKey);

            Map<String, Object> nativeExtra = chatMessage.getNativeExtra();

            int downloadType = toIntSafe(getExtraValue(nativeExtra, "downloadType"));
            int isNeedOpen = toIntSafe(getExtraValue(nativeExtra, "isNeedOpen"));

            ResourceRequest request = DownloadImpl.getInstance(getApplicationContext())
                    .url(url).setTag(identityKey);
            // For downloadType 1, the path is replaced by the result of resolveUniqueFile, which
            // is given the original's parent directory and file name.
            if (downloadType == 1) {
                File file = new File(localPath);
                localPath = DownloadFileBridgeHandler.resolveUniqueFile(file.getParent(), file.getName());
            }
            // The identity key is the request tag, which is how the callbacks find the message
            // again; the target uses the package's EChatProvider authority, 4 retries, a 10000 ms
            // connect timeout, a 30000 ms block max time and no overall download limit.
            request.target(new File(localPath), getPackageName() + ".EChatProvider")
                    .setUseLocalFile(true)
                    .setUniquePath(false)
                    .setForceDownload(true)
                    .setRetry(4)
                    .setBlockMaxTime(30000)
                    .setConnectTimeOut(10000)
                    .setDownloadTimeOut(Long.MAX_VALUE)
                    .setOpenBreakPointDownload(true)
                    .setQuickProgress(true)
                    .setParallelDownload(true);

            if (isNeedOpen == 1)
                request.autoOpenIgnoreMD5();


            request.enqueue(new DownloadListenerAdapter() {

                @Override
                public void onProgress(String tag, String url, long progress, long max, long speed) {
                    super.onProgress(tag, url, progress, max, speed);
                    Log.i(TAG, "tag: " + tag + " progress:" + progress + " url:" + url);
                    ChatMessage message = ParamCache.SingletonHolder.getInstance().getMessage(tag);
                    // The percentage uses float division and then truncates: progress 512 of max
                    // 2048 gives 25, and 999 of 1000 gives 99.
                    if (message != null) {
                        // 百分比进度
                        int pro = (int) ((float) progress / max * 100);
                        Map<String, Object> extra = message.getNativeExtra();
                        if (extra == null) {
                            extra = new HashMap<>();
                        }
                        extra.put("progress", pro);
                        // loadStatus is stored as a byte: 2 on every progress callback, 1 on
                        // success, 3 for a DownloadException with code 16388, and 4 for any other
                        // failure.
                        extra.put("loadStatus", (byte) 2);
                        message.setNativeExtra(extra);
                        forwardProgressTo(EChatDownloadService.this, message);
                    }
                }

                @Override
                public boolean onResult(Throwable throwable, String tag, Uri path, String url, Extra extra) {
                    Log.i(TAG, "tag: " + tag + " path:" + path + " url:" + url + " length:" + new File(path.getPath()).length() + " extra.getFileMD5:" + extra.getFileMD5());
                    ChatMessage message = ParamCache.SingletonHolder.getInstance().getMessage(tag);
                    if (message != null) {
                        Map<String, Object> messageExtra = message.getNativeExtra();
                        if (messageExtra == null) {
                            messageExtra = new HashMap<>();
                        }
                        if (throwable == null) {
                            messageExtra.put("progress", 100);
                            messageExtra.put("loadStatus", (byte) 1);
                            messageExtra.put("localFile", path.getPath());
                        } else {
                            // Expects every failure to arrive as a DownloadException, because the
                            // code check needs this cast.
                            if (((DownloadException) throwable).getCode() == 16388) {
                                messageExtra.put("loadStatus", (byte) 3);
                            } else {
                                messageExtra.put("loadStatus", (byte) 4);
                            }
                        }
                        message.setNativeExtra(messageExtra);
                        // With both cache entries gone, a later callback for the same tag finds no
                        // message and changes nothing.
                        ParamCache.SingletonHolder.getInstance().removeMessage(tag);
                        ParamCache.SingletonHolder.getInstance().removeDownloadParam(tag);
                        // On success, the file record is saved with type 4 and the local path from
                        // the result URI.
                        if (throwable == null) {
                            saveFileRecordTo(EChatDownloadService.this, path, url, message);
                        }
                        // A failure skips the file record but still saves and broadcasts the
                        // status.
                        saveMessageTo(EChatDownloadService.this, message);
                        forwardProgressTo(EChatDownloadService.this, message);
                    }
                    return super.onResult(throwable, tag, path, url, extra);
                }
            });
        }
        // Cleared once the loop has enqueued every entry, so the next new start id can begin
        // another pass.
        setDownloading(false);
    }

    /**
     * Static bridges for the anonymous listener; each one forwards to the matching instance
     * method.
     */
    private static void saveFileRecordTo(final EChatDownloadService chatDownloadService, final Uri uri, final String url, final ChatMessage message) {
        chatDownloadService.saveFileRecord(uri, url, message);
    }

    /**
     * Off the main thread the insert runs inline on the caller's thread; on the main thread it
     * goes to ThreadUtils' IO pool, where a failure is only logged.
     */
    public final void saveFileRecord(final Uri uri, final String url, final ChatMessage message) {
        final Runnable runnable = new Runnable() {
            public void run() {
                FileData fileData = new FileData();
                fileData.setIdentityKey(message.getIdentityKey());
                fileData.setUrl(url);
                fileData.setFilePath(uri.getPath());
                fileData.setType(4);
                EChatCore.getInstance().getMediaRepository().insertFile(fileData);
            }
        };

        if (ThreadUtils.isMainThread()) {
            ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
                @Override
                public String doInBackground() throws Throwable {
                    runnable.run();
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
                    LogUtils.eTag(TAG, t);
                }
            });
        } else {
            runnable.run();
        }
    }

    private static void saveMessageTo(final EChatDownloadService chatDownloadService, final ChatMessage message) {
        chatDownloadService.updateMessage(message);
    }

    /**
     * Reloads the stored message by its echatId and copies over only the native extras, so the
     * row's other stored fields are kept.
     */
    public final void updateMessage(final ChatMessage message) {
        final Runnable runnable = new Runnable() {
            public void run() {
                ChatMessageRepository messageRepository = EChatCore.getInstance().getMessageRepository();
                ChatMessage chatMessage = messageRepository.getMessageByRowId(message.getEchatId());
                chatMessage.setNativeExtra(message.getNativeExtra());
                messageRepository.saveMessage(chatMessage);
            }
        };

        if (ThreadUtils.isMainThread()) {
            ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
                @Override
                public String doInBackground() throws Throwable {
                    runnable.run();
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
                    LogUtils.eTag(TAG, t);
                }
            });
        } else {
            runnable.run();
        }
    }

    private static void forwardProgressTo(final EChatDownloadService chatDownloadService, final ChatMessage message) {
        chatDownloadService.forwardProgress(message);
    }

    /**
     * Wraps the message as {"functionName":"downloadProgress","value":message} in Gson JSON and
     * sends it under HANDLE_DOWNLOAD_SERVICE_MESSAGE; progress updates and the final result both
     * go out through this call.
     */
    public final void forwardProgress(ChatMessage message) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("functionName", "downloadProgress");
        info.put("value", message);
        String json = GsonUtils.toJson(info);
        Log.i(TAG, "forwardProgress: " + json);
        UiMessageUtils.getInstance().send(EChatConstants.HANDLE_DOWNLOAD_SERVICE_MESSAGE, json);
    }
}
