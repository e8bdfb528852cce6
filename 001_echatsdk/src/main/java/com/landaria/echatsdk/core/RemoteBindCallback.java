/*
 * Logs the outcome of a remote bind and relays it to the PushBindTask's callback. Success is
 * replaced with a fixed message, and a failure's error is passed on unchanged.
 */
package com.landaria.echatsdk.core;

import com.blankj.utilcode.util.LogUtils;

public class RemoteBindCallback implements ICore.StatusCallback {
    public final PushBindTask task;

    public RemoteBindCallback(final PushBindTask task) {
        this.task = task;
    }

    @Override
    public void onStatus(boolean successful, String error) {
        LogUtils.iTag("EChat_Core", "userLogin: remote bind metaData - pushInfo: " + successful + ", " + error);
        if (successful) {
            task.core.callbackOnUiThread(task.callback, true, "remote bind successfully");
        } else {
            task.core.callbackOnUiThread(task.callback, false, error);
        }
    }
}
