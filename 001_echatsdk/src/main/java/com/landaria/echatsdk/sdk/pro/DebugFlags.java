package com.landaria.echatsdk.sdk.pro;

import android.util.Log;

import com.blankj.utilcode.util.LogUtils;

/**
 * The SDK's debug switches, changed at run time through CCContentProvider. "Debug" turns on the
 * SDK's logs, and every log-detail flag follows it; each other switch turns on one channel. After
 * a change EChatSDK.setUpdate(true) makes the connect module read them again.
 */
public class DebugFlags {

    public static final String TAG = "EChat_Debug";

    public static boolean inited;

    // "Debug" and the flags that follow it
    public static boolean debugEnabled;
    public static boolean consoleLog;
    public static boolean verbose;
    public static boolean verboseLog;
    public static boolean logVerbose;
    public static boolean detailed;
    public static boolean infoLogEnabled;
    public static boolean messageDebugEnabled;
    public static boolean messageLog;
    public static boolean uploadLog;
    public static boolean useAndroidLog;
    public static boolean singleTag = true;

    // "BroadcastDebug": log lines broadcast, CometD debug
    public static boolean log2Broadcast;
    // "WebsocketDebug"
    public static boolean websocketDebug;
    // "FileDebug": log lines written to file
    public static boolean fileDebug;
    public static boolean log2File;
    // "HTTPDebug" and "HTTPBodyType"
    public static boolean httpDebug;
    public static boolean httpLog;
    public static int httpBodyType;
    // "ConnectDebug"
    public static boolean connectDebug;
    public static boolean connectLogEnabled;
    // "ShowLogHead"
    public static boolean showLogHead;

    /**
     * Applies the build's debug mode once.
     */
    public static synchronized void init() {
        if (inited) {
            return;
        }
        inited = true;
        if (EChatConfig.DEBUG_MODE) {
            setDebugEnabled(true);
        }
    }

    public static void setDebugEnabled(Boolean debug) {
        debugEnabled = debug;
        consoleLog = debug;
        verbose = debug;
        verboseLog = debug;
        logVerbose = debug;
        detailed = debug;
        infoLogEnabled = debug;
        messageDebugEnabled = debug;
        messageLog = debug;
        uploadLog = debug;
    }

    public static void setBroadcastDebug(Boolean debug) {
        log2Broadcast = debug;
    }

    public static void setWebsocketDebug(Boolean debug) {
        websocketDebug = debug;
    }

    public static void setFileDebug(Boolean debug) {
        fileDebug = debug;
        log2File = debug;
    }

    public static void setHttpDebug(Boolean debug) {
        httpDebug = debug;
        httpLog = debug;
    }

    public static void setHttpBodyType(int bodyType) {
        httpBodyType = bodyType;
    }

    public static void setConnectDebug(Boolean debug) {
        connectDebug = debug;
        connectLogEnabled = debug;
    }

    public static void setShowLogHead(Boolean show) {
        showLogHead = show;
    }

    /**
     * Applies the log switches to LogUtils.
     */
    public static void logConfig() {
        LogUtils.getConfig()
                .setLogSwitch(debugEnabled)
                .setConsoleSwitch(debugEnabled)
                .setLog2FileSwitch(log2File)
                .setLogHeadSwitch(showLogHead);
        Log.i(TAG, "debug: " + debugEnabled + ", broadcast: " + log2Broadcast + ", file: " + log2File
                + ", logHead: " + showLogHead);
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isLogEnabled() {
        return debugEnabled;
    }

    public static boolean isConsoleLog() {
        return consoleLog;
    }

    public static boolean isCometdDebug() {
        return log2Broadcast;
    }

    public static boolean isWebsocketDebug() {
        return websocketDebug;
    }

    public static boolean isHttpDebug() {
        return httpDebug;
    }

    public static int getHttpBodyDebug() {
        return httpBodyType;
    }

    public static boolean isConnectDebug() {
        return connectDebug;
    }
}
