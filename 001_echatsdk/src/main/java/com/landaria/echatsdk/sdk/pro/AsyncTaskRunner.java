package com.landaria.echatsdk.sdk.pro;

import com.blankj.utilcode.util.ThreadUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * With the Callback overload, the task's result is passed to onResult.
 * Tasks run one after another on one background thread, in the order they were handed in; the
 * callback runs on the main thread.
 */
public abstract class AsyncTaskRunner {

    public static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public interface Task<T> {
        T run();
    }

    public interface Callback<T> {
        void onResult(T result);
    }

    public <T> void runAsync(Task<T> task) {
        runAsync(task, null);
    }

    public <T> void runAsync(final Task<T> task, final Callback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final T result = task.run();
                if (callback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        });
    }
}
