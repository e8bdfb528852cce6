package com.landaria.echatsdk.core.utils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.Utils;

/**
 * Which of the app's processes this code runs in. The chat process is the one the manifest gives
 * the chat screen (ChatActivity): it owns the database and the connection. When the manifest puts
 * the chat screen in the default process, the main process is also the chat process.
 */
public class ProcessManager {

    private static final String CHAT_ACTIVITY = "com.landaria.echatsdk.ui.chat.ChatActivity";

    private String currentProcessName;
    private Boolean chatProcess;

    public static ProcessManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getCurrentProcessName() {
        if (currentProcessName == null) {
            currentProcessName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? Application.getProcessName() : ProcessUtils.getCurrentProcessName();
        }
        return currentProcessName;
    }

    /**
     * The part after the ':' of a private process name ("com.app:echat" gives "echat"), or the
     * whole name for the main process.
     */
    public String getSimpleProcessName() {
        String name = getCurrentProcessName();
        int index = name == null ? -1 : name.lastIndexOf(':');
        return index < 0 ? name : name.substring(index + 1);
    }

    /**
     * The main process carries the package name.
     */
    public boolean isMainProcess() {
        return Utils.getApp().getPackageName().equals(getCurrentProcessName());
    }

    public boolean isChatProcess() {
        if (chatProcess == null) {
            Context context = Utils.getApp();
            String chatProcessName;
            try {
                chatProcessName = context.getPackageManager()
                        .getActivityInfo(new ComponentName(context, CHAT_ACTIVITY), 0).processName;
            } catch (PackageManager.NameNotFoundException e) {
                // No chat screen declared: the app runs everything in its main process.
                chatProcessName = context.getPackageName();
            }
            chatProcess = chatProcessName.equals(getCurrentProcessName());
        }
        return chatProcess;
    }

    private static class InstanceHolder {
        private static final ProcessManager INSTANCE = new ProcessManager();
    }
}
