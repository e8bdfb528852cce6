/*
 * Routes calls from the web page's JavaScript to native handler objects, picked by the
 * "functionName" field of a JSON string. The constructor requires an activity that implements
 * ConversationInfo and registers the shared handlers. Subclasses add their own handlers after
 * calling super. Each entry point passes the handler either the "value" field or, when a callback
 * is named, a JSON object holding only that callback. The handler runs only if all its mode bits
 * are set in the activity's current flags. Activity results and the destroy event go to every
 * registered handler. The activity is held weakly, and getFlags, getMode and getCompanyId return 0
 * once it is gone.
 */
package com.landaria.echatsdk.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.collection.ArrayMap;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.sdk.pro.CloseViewBridge;
import com.landaria.echatsdk.sdk.pro.ChangeCloseBtnHandler;
import com.landaria.echatsdk.sdk.pro.DebugFlags;
import com.landaria.echatsdk.sdk.pro.EChatBridgeHost;
import com.landaria.echatsdk.sdk.pro.GetVisitorIdBridge;
import com.landaria.echatsdk.sdk.pro.JumpToUrlHandler;
import com.landaria.echatsdk.sdk.pro.ActivityResultListener;
import com.landaria.echatsdk.sdk.pro.ConversationInfo;
import com.landaria.echatsdk.sdk.pro.OpenFileHandler;
import com.landaria.echatsdk.sdk.pro.PreviewImageBridge;
import com.landaria.echatsdk.sdk.pro.SdkWebviewFlagHandler;
import com.landaria.echatsdk.sdk.pro.VideoBridgeHandler;
import com.landaria.echatsdk.sdk.pro.VoiceBridge;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractJavaScriptBridge implements LifecycleObserver, ActivityResultListener,
        ConversationInfo {

    @Override
    public int getFlags() {
        // Once the activity has been collected this yields 0, so supportsType then lets through
        // only handlers whose mode mask is 0.
        return getActivity() == null ? 0 : ((ConversationInfo) getActivity()).getFlags();
    }

    @Override
    public int getMode() {
        return getActivity() == null ? 0 : ((ConversationInfo) getActivity()).getMode();
    }

    public final AgentWeb agentWeb;
    public WeakReference<Activity> activityRef = null;

    /**
     * Keyed by the exact functionName string the page sends; a later put with the same key
     * replaces the earlier handler, so a subclass can override a shared entry.
     */
    public ArrayMap<String, EChatBridgeHost> handlers = null;

    public abstract String getLogTag();

    /**
     * Throws for any activity that does not implement ConversationInfo, because flags, mode and
     * company id are all read from it through a cast.
     */
    public AbstractJavaScriptBridge(Activity activity, AgentWeb agentWeb) {
        if (activity instanceof ConversationInfo) {
            activityRef = new WeakReference<>(activity);
            this.agentWeb = agentWeb;
            this.handlers = new ArrayMap<>();
            /// /////////////////////////////////////////基础方法//////////////////////////////////////////
            handlers.put("closeUrlView", new CloseViewBridge(activity, agentWeb));
            handlers.put("isSDKWebview", new SdkWebviewFlagHandler(activity, agentWeb));
            handlers.put("getVisitorId", new GetVisitorIdBridge(activity, agentWeb));
            handlers.put("changeCloseBtnStatus", new ChangeCloseBtnHandler(activity, agentWeb));
            handlers.put("jumpToUrl", new JumpToUrlHandler(activity, agentWeb));
            handlers.put("previewImage", new PreviewImageBridge(activity, agentWeb));
            // The mode is read here, during construction, which works only because activityRef was
            // assigned above; moving that assignment later would hand this handler a mode of 0.
            handlers.put("video", new VideoBridgeHandler(activity, agentWeb, getMode()));
            handlers.put("voice", new VoiceBridge(activity, agentWeb));
            handlers.put("openFile", new OpenFileHandler(activity, agentWeb));
        } else
            throw new UnsupportedOperationException("must implements JavaScriptModeCallback");
    }

    @JavascriptInterface
    public String callEchatNative(String jsonStr) {
        log(getLogTag(), "callEchatNative -> " + jsonStr);
        JSONObject reqJO = JsonUtils.fromJson(jsonStr);
        String func = reqJO.optString("functionName");
        String call = reqJO.optString("callback");
        String value = reqJO.optString("value");
        // A non-empty callback replaces the value entirely:
        // {"functionName":"getVisitorId","callback":"cb1","value":"x"} reaches the handler as
        // {"callback":"cb1"}.
        if (!TextUtils.isEmpty(call)) {
            JSONObject o = new JSONObject();
            try {
                o.putOpt("callback", call);
            } catch (JSONException ignore) {
            }
            value = o.toString();
        }
        // An unknown function name or a handler whose modes are not all enabled returns null to
        // the JavaScript caller.
        if (handlers.containsKey(func)) {
            EChatBridgeHost h = handlers.get(func);
            if (supportsType(h.getSupportedModes())) {
                return h.handle(value);
            }
        }
        return null;
    }

    // checks the handler's supported modes against the current mode flags; a handler without
    // mode bits is open to every page
    public final boolean supportsType(int t) {
        int flags = getFlags();
        // Example: handler mask 0b011 with flags 0b111 gives 3 & 7 = 3, which is accepted; with
        // flags 0b001 it gives 1, which is not 3, so the call is rejected.
        return (t & flags) == t;
    }

    public final Activity getActivity() {
        return null == activityRef ? null : activityRef.get();
    }

    @JavascriptInterface
    public String callEchatNativeConnect(String jsonStr) {
        log(getLogTag(), "callEchatNativeConnect -> " + jsonStr);
        JSONObject reqJO = JsonUtils.fromJson(jsonStr);
        String func = reqJO.optString("functionName");
        String call = reqJO.optString("callback");
        String value = reqJO.optString("value");
        if (!TextUtils.isEmpty(call)) {
            JSONObject o = new JSONObject();
            try {
                o.putOpt("callback", call);
            } catch (JSONException ignore) {
            }
            value = o.toString();
        }
        if (handlers.containsKey(func)) {
            EChatBridgeHost h = handlers.get(func);
            if (supportsType(h.getSupportedModes()))
                return h.handle(value);
        }
        return null;

    }

    @Override
    public long getCompanyId() {
        // The instanceof test is false for a null activity, so this yields 0L after the activity
        // is gone.
        return getActivity() instanceof ConversationInfo ? ((ConversationInfo) getActivity()).getCompanyId() : 0L;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every handler receives every result, so each one must check requestCode itself to ignore
        // results meant for others.
        for (Map.Entry<String, EChatBridgeHost> entry : handlers.entrySet()) {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs only if this bridge has been added as an observer to a Lifecycle; each handler then
     * gets its own onDestroy.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (null != handlers)
            for (EChatBridgeHost host : handlers.values())
                host.onDestroy();
    }

    public void log(String tag, String msg) {
        // Nothing is logged unless debug logging is on; the flag picks android.util.Log or the
        // utilcode logger.
        if (DebugFlags.isLogEnabled()) {
            if (DebugFlags.useAndroidLog) {
                Log.i(tag, msg);
            } else {
                LogUtils.iTag(tag, msg);
            }
        }
    }
}
