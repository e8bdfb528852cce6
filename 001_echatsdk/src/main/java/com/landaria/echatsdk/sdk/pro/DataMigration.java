/*
 * Clears data left by an older storage layout on a background thread, in the main process only,
 * and then runs a caller-supplied callback. start records the start time, stores the callback in a
 * static field and launches migrationTask. That task checks the EChatSP version and the old
 * message database file, then deletes the listed keys, the two preference files, the EChat files
 * folder and the database. It writes version 2, so later starts skip the cleanup unless the old
 * database file exists again. The callback runs on that worker thread, not on the UI thread.
 */
package com.landaria.echatsdk.sdk.pro;

import android.os.SystemClock;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.landaria.echatsdk.core.utils.ProcessManager;
import com.blankj.utilcode.util.SPUtils;
import com.landaria.echatsdk.core.utils.provider.MultiProcessSharedPreferences;

import java.io.File;

public class DataMigration {
    public static final String TAG = "EChat_Migration";

    //所需执行任务的回调
    public static Runnable callback;
    //开始任务时间
    public static Long startTime;

    public static Runnable migrationTask = new Runnable() {
        @Override
        public void run() {
            SPUtils sp = getSp();
            int code = sp.getInt("EChatSPVersion", 0);
            // Cleanup runs when the stored version is 1 or the old database file still exists. An
            // unset version (0) with no file, or version 2, skips straight to the timing log and
            // the callback.
            if (code == 1 || FileUtils.isFile(PathUtils.getInternalAppDbPath("pub-echat-msg.db"))) {
                Log.i(TAG, "Do migration actions");
                removeSpKeyEntry("h5CurrentVersion");
                removeSpKeyEntry("sp_h5_last_update_time");
                removeSpKeyEntry("kv_h5_last_update_time");
                removeSpKeyEntry("kv_chatparamconfig");
                removeSpKeyEntry("kv_api_server_host");
                removeSpKeyEntry("extra_H5_url");
                removeSpKeyEntry("extra_websocket_load_url");
                String SP_PATH = PathUtils.getInternalAppSpPath();
                boolean b1 = FileUtils.delete(SP_PATH + File.separator + "EChat.xml");
                boolean b2 = FileUtils.delete(SP_PATH + File.separator + "EChatObjectSP.xml");
                Log.i(TAG, "Migration SharedPreferences -> " + (b1 && b2));

                File sourceFile = new File(PathUtils.getInternalAppFilesPath() + File.separator + "EChat");
                if (sourceFile.exists()) {
                    boolean r = FileUtils.delete(sourceFile);
                    Log.i(TAG, "Migration h5 res -> " + r);
                }

                boolean isDb = FileUtils.delete(PathUtils.getInternalAppDbPath("pub-echat-msg.db"));
                Log.i(TAG, "Migration pubDb -> " + isDb);

                // The true argument commits synchronously, so the new version is written before
                // the callback runs.
                SPUtils.getInstance("EChatSP").put("EChatSPVersion", 2, true);
            }

            // Relies on start having set startTime; unboxing a null startTime here would throw.
            Log.i(TAG, "Migration time -> " + (SystemClock.elapsedRealtime() - startTime) + "ms");
            Log.i(TAG, "Migration run callback ");
            if (callback != null) callback.run();
        }
    };

    public static void start(Runnable doSomething) {
        // Set before the process check, so a non-main process records a time but never starts the
        // task or runs the callback.
        startTime = SystemClock.elapsedRealtime();
        //非主进程，不执行
        if (!ProcessManager.getInstance().isMainProcess()) {
            return;
        }

        DataMigration.callback = doSomething;
        Thread thread = new Thread(migrationTask);
        thread.start();
    }

    public static SPUtils getSpUtils() {
        return SPUtils.getInstance("EChatSP");
    }

    public static void removeSpKey(String key) {
        getSpUtils().remove(key, true);
    }

    public static MultiProcessSharedPreferences getMultiProcessSp() {
        return MultiProcessSharedPreferences.getInstance("EChatSP");
    }

    public static SPUtils getSp() {
        return getSpUtils();
    }

    public static void removeSpKeyEntry(String key) {
        removeSpKey(key);
    }

    public static Long getStartTime() {
        return startTime;
    }

    public static Runnable getCallback() {
        return callback;
    }
}
