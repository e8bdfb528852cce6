package com.landaria.echatsdk.sdk.pro;

/**
 * With the Callback overload, the task's result is passed to onResult.
 */
public interface AsyncTaskRunner {

    interface Task<T> {
        T run();
    }

    interface Callback<T> {
        void onResult(T result);
    }

    <T> void runAsync(Task<T> task);

    <T> void runAsync(Task<T> task, Callback<T> callback);
}
