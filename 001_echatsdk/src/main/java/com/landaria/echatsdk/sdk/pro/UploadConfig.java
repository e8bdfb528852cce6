/*
 * Process-wide singleton that keeps upload limits in the "EChatSP" multi-process preferences and
 * holds a bounded in-memory queue of LocalMsg. Setters ignore empty input and write with commit(),
 * which blocks until the write is stored, so they are marked for worker threads.
 */
package com.landaria.echatsdk.sdk.pro;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.core.utils.provider.MultiProcessSharedPreferences;
import com.landaria.echatsdk.model.local.LocalMsg;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class UploadConfig {


    public static final String TAG = "EChat_UPParam";
    public static final String KEY_UPLOAD_FILE_SIZE = "kv_upload_file_size";
    public static final String KEY_UPLOAD_FILE_TYPE = "kv_upload_file_type";
    public static final String KEY_UPLOAD_FILE_SERVERS = "kv_upload_file_servers";
    public static final String KEY_UPLOAD_FILE_SERVERS_TYPE = "kv_upload_file_servers_type";
    /**
     * Holds at most 512 messages. put() blocks once the queue is full, until a message is polled.
     */
    public BlockingQueue<LocalMsg> msgQueue = new ArrayBlockingQueue<LocalMsg>(512);

    public UploadConfig() {
    }

    public static UploadConfig getInstance() {
        return UploadConfig.InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        public static final UploadConfig INSTANCE = new UploadConfig();

        public static UploadConfig getInstance() {
            return INSTANCE;
        }
    }


    @WorkerThread
    public UploadConfig setFileSize(final Long fileSize) {
        // A null or zero size keeps the stored limit instead of overwriting it.
        if (fileSize == null || fileSize == 0) return this;
        getPrefs().edit().putLong(KEY_UPLOAD_FILE_SIZE, fileSize).commit();
        return this;
    }

    @WorkerThread
    public UploadConfig setFileType(final String fileType) {
        if (TextUtils.isEmpty(fileType)) {
            return this;
        }
        getPrefs().edit().putString(KEY_UPLOAD_FILE_TYPE, fileType).commit();
        return this;
    }

    @WorkerThread
    public Long getFileSize() {
        // With no stored value, the default is 5 × 1024 × 1024 = 5,242,880 bytes.
        return getPrefs().getLong(KEY_UPLOAD_FILE_SIZE, 5 * 1024 * 1024L);
    }

    @WorkerThread
    public String getFileType() {
        return getPrefs().getString(KEY_UPLOAD_FILE_TYPE, "");
    }

    public UploadConfig enqueueMsg(LocalMsg localMsg) {
        // Messages are queued only in the chat process, and calls from other processes return
        // without queueing. If the blocking put is interrupted, the message is logged and not
        // queued.
        if (EChatCoreUtils.isChatProcess()) {
            try {
                msgQueue.put(localMsg);
            } catch (InterruptedException e) {
                LogUtils.eTag(TAG, e);
            }
        }
        return this;
    }

    public LocalMsg pollMsg() {
        // Returns null right away when the queue is empty, without waiting.
        return msgQueue.poll();
    }

    public int queueSize() {
        return msgQueue.size();
    }

    public final MultiProcessSharedPreferences getPrefs() {
        return MultiProcessSharedPreferences.getInstance("EChatSP");
    }

}
