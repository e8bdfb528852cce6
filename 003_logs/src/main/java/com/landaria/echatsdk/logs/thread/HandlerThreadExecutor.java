package com.landaria.echatsdk.logs.thread;

import android.os.Handler;

import com.blankj.utilcode.util.ThreadUtils;

/**
 * Runs tasks on the thread of the given Handler, one after another, in posting order.
 */
public class HandlerThreadExecutor {
    private final Handler mHandler;

    public HandlerThreadExecutor(Handler handler) {
        this.mHandler = handler;
    }

    public <T> void execute(ThreadUtils.Task<T> task) {
        mHandler.post(task);
    }

    public <T> void executeWithDelay(ThreadUtils.Task<T> task, long delayMillis) {
        mHandler.postDelayed(task, delayMillis);
    }
}
