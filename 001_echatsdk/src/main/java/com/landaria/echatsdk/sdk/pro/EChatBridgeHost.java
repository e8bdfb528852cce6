package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;

/**
 * What a bridge needs from its host: the Activity, JS calls, a string handle entry point and the
 * mode bits the page must hold to reach it.
 */
public interface EChatBridgeHost extends ActivityResultListener {

    /**
     * 调 JS 方法
     *
     * @param functionName JS 方法名
     * @param param        参数
     */
    void callEChatJs(String functionName, Object param);

    /**
     * 调 JS 方法
     *
     * @param functionName JS 方法名
     * @param param        参数
     */
    void callJSFunction(String functionName, Object param);

    /**
     * 调 JS 方法
     *
     * @param functionName JS 方法名
     */
    void callJSFunction(String functionName);

    Activity getActivity();

    void onDestroy();

    String handle(String message);

    int getSupportedModes();
}
