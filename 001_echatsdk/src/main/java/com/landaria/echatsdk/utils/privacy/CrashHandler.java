/*
 * Handles an uncaught exception by building a crash report, giving it to the optional listener,
 * writing it to a timestamped log file, registering that file with the log manager and then
 * forwarding the exception to the handler captured when CrashUtils loaded. Both fields are fixed
 * at construction. The file name is appended straight to dirPath, so dirPath must end with a
 * separator, which CrashUtils.setupHandler ensures.
 */
package com.landaria.echatsdk.utils.privacy;

import android.annotation.SuppressLint;
import android.os.Build;

import androidx.annotation.NonNull;

import com.landaria.echatsdk.core.utils.DeviceInfoManager;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.core.utils.ThrowableUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.core.utils.UtilsBridge;
import com.landaria.echatsdk.logs.LogManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final CrashUtils.OnCrashListener onCrashListener;
    public final String                     dirPath;

    public CrashHandler(final CrashUtils.OnCrashListener listener, final String crashDirPath) {
        this.onCrashListener = listener;
        this.dirPath = crashDirPath;
    }

    @Override
    public void uncaughtException(@NonNull final Thread t, @NonNull final Throwable e) {
        @SuppressLint("SimpleDateFormat")
        DateFormat format = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss");
        String time = format.format(new Date());

        final CrashUtils.CrashReport report = new CrashUtils.CrashReport(time, e);
        report.appendHeader("SDK H5 Version     ", H5ResAutoUpdateUtils.getInstance(Utils.getApp()).getCurrentVersion());

        if (onCrashListener != null) {
            onCrashListener.onCrash(report);
        }

        // Gives dirPath +
        // EChatCrash-<androidId>-<manufacturer>-<model>-Android<release>-<time>.log.
        String fullPath = dirPath + "EChatCrash-"
                + DeviceInfoManager.getInstance().getAndroidId()
                + "-" + Build.MANUFACTURER
                + "-" + Build.MODEL
                + "-Android" + Build.VERSION.RELEASE
                + "-" + time + ".log";

        UtilsBridge.writeFileFromString(fullPath, report.toString(), true);

        // The crash is flagged as SDK-related when the lower-cased report contains "landaria"
        // anywhere. The reason field stores the top two stack frames.
        LogManager.getInstance().collectCrashLog(fullPath, LogUtils.getConfig().getFilePrefix(), CrashUtils.getTopFrames(ThrowableUtils.getFullStackTraceList(e)), report.toString().toLowerCase().contains("landaria"), System.currentTimeMillis());

        CrashUtils.logDebug("[Crash] new crash file: " + fullPath);

        // Forwarding comes last, so the previous default handler runs only after the report is on
        // disk and registered.
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = CrashUtils.getDefaultHandler();
        if (defaultUncaughtExceptionHandler != null) {
            defaultUncaughtExceptionHandler.uncaughtException(t, e);
        }
    }
}
