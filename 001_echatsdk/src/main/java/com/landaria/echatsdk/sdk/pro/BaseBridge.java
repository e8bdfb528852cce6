package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common base for page bridges. The Activity is held weakly, so getActivity can return null once
 * the Activity is gone.
 */
public abstract class BaseBridge implements EChatBridgeHost {

    public static final String TAG = "EChat_Bridge";

    /**
     * 位标志常量：用于位运算标识
     */
    public static final int FLAG_1 = 1;
    /**
     * Each flag is a single distinct bit, so flags can be combined with | and tested with &. For
     * example, FLAG_2048 is 1 << 11, which is 2048.
     */
    public static final int FLAG_2 = FLAG_1 << 1;
    public static final int FLAG_4 = FLAG_1 << 2;
    public static final int FLAG_8 = FLAG_1 << 3;
    public static final int FLAG_16 = FLAG_1 << 4;
    public static final int FLAG_32 = FLAG_1 << 5;
    public static final int FLAG_64 = FLAG_1 << 6;
    public static final int FLAG_128 = FLAG_1 << 7;
    public static final int FLAG_256 = FLAG_1 << 8;
    public static final int FLAG_512 = FLAG_1 << 9;
    public static final int FLAG_1024 = FLAG_1 << 10;
    public static final int FLAG_2048 = FLAG_1 << 11;

    public WeakReference<Activity> activityRef = null;
    public AgentWeb agentWeb;

    public BaseBridge(Activity act, AgentWeb agentWeb) {
        activityRef = new WeakReference<>(act);
        this.agentWeb = agentWeb;
    }

    /**
     * Get the current Activity from weak reference
     * 从弱引用获取当前Activity
     *
     * @return Activity instance or null if reference is cleared
     * Activity实例，如果引用已被清除则返回null
     */
    @Override
    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * Call JavaScript function by function name
     * 通过函数名调用JavaScript函数
     *
     * @param functionName JavaScript function name to call
     *                     要调用的JavaScript函数名
     * @param value        Parameter value to pass to JavaScript function
     *                     传递给JavaScript函数的参数值
     */
    @Override
    public void callEChatJs(String functionName, Object value) {
        // Runs on the calling thread, unlike sendErrorCallback. Nothing happens when agentWeb is
        // null, and any exception is swallowed.
        try {
            JSONObject root = new JSONObject();
            root.put("functionName", functionName);
            if (value != null) root.put("value", value);

            if (agentWeb != null) agentWeb.getJsAccessEntrace().quickCallJs("callEchatJs", root.toString());

        } catch (Exception ignored) {
        }
    }

    /**
     * Call JavaScript function by function name and value
     * 通过函数名和值调用JavaScript函数
     *
     * @param functionName JavaScript function name to call
     *                     要调用的JavaScript函数名
     * @param value        Parameter value to pass to JavaScript function
     *                     传递给JavaScript函数的参数值
     */
    @Override
    public void callJSFunction(String functionName, Object value) {
        try {
            JSONObject root = new JSONObject();
            root.put("functionName", functionName);
            if (value != null) root.put("value", value);

            // Same payload as callEChatJs, but sent to the "callEchatJsConnect" entry point.
            if (agentWeb != null) agentWeb.getJsAccessEntrace().quickCallJs("callEchatJsConnect", root.toString());

        } catch (Exception ignored) {
        }
    }

    /**
     * Call JavaScript function by JSON string
     * 通过JSON字符串调用JavaScript函数
     *
     * @param json JSON string containing function name and parameters
     *             包含函数名和参数的JSON字符串
     */
    @Override
    public void callJSFunction(String json) {
        // The string is passed to the page unchanged, with no JSON check.
        if (agentWeb != null) agentWeb.getJsAccessEntrace().quickCallJs("callEchatJsConnect", json);
    }

    /**
     * Lifecycle method called when Activity is destroyed
     * Activity销毁时调用的生命周期方法
     */
    @Override
    public void onDestroy() {
    }

    /**
     * Lifecycle method called when Activity result is received
     * Activity结果回调时调用的生命周期方法
     *
     * @param requestCode Request code
     *                    请求代码
     * @param resultCode  Result code
     *                    结果代码
     * @param data        Intent data
     *                    Intent数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 获取值
     * Get value from Map
     *
     * @param map Map to get value from
     *            从中获取值的Map
     * @param key Key of the value
     *            值的键
     * @return Value object or null if not found
     * 值对象，如果未找到则返回null
     */
    public Object getMapValue(Map map, String key) {
        // A null map is rejected. An absent key and a key mapped to null both return null.
        ObjectUtils.requireNonNull(map);
        if (map.containsKey(key)) return map.get(key);
        return null;
    }

    /**
     * Convert object to string
     * 将对象转换为字符串
     *
     * @param value Object to convert
     *              要转换的对象
     * @return String value or null if conversion fails
     * 字符串值，如果转换失败则返回null
     */
    public String toStringValue(Object value) {
        if (value instanceof String) return (String) value;
        try {
            // String.valueOf(null) returns the text "null", so a null input gives "null" rather
            // than null.
            return String.valueOf(value);
        } catch (Exception e) {
            LogUtils.eTag(TAG, e);
        }
        return null;
    }

    /**
     * Convert object to int
     * 将对象转换为int
     *
     * @param value Object to convert
     *              要转换的对象
     * @return int value or 0 if conversion fails
     * int值，如果转换失败则返回0
     */
    public int toInt(Object value) {
        // Only Integer passes through directly; everything else is parsed from its text. For
        // example, "12" gives 12, a Long 5 gives 5, and "1.5", "abc" or null give 0.
        if (value instanceof Integer) return (int) value;
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            LogUtils.eTag(TAG, e);
        }
        return 0;
    }

    /**
     * Subclasses override this. Returning null leaves "errorFunctionName" out, because putOpt
     * skips null values.
     */
    public String getErrorFunctionName() {
        return null;
    }

    public void sendErrorType(int type) {
        sendErrorCallback(type, null);
    }

    /**
     * Sends functionName "errorCallback" on the UI thread. agentWeb must be non-null here, since
     * it is not checked.
     */
    public void sendErrorCallback(final int type, String errorMsg) {
        try {
            JSONObject root = new JSONObject();
            JSONObject value = new JSONObject();
            value.putOpt("errorFunctionName", getErrorFunctionName());
            value.putOpt("type", type);

            if (!TextUtils.isEmpty(errorMsg)) value.putOpt("reason", errorMsg);

            root.putOpt("functionName", "errorCallback");
            root.putOpt("value", value);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    agentWeb.getJsAccessEntrace().quickCallJs("callEchatJs", root.toString());
                }
            });
        } catch (JSONException e1) {
            LogUtils.eTag(TAG, e1);
        }

    }
}
