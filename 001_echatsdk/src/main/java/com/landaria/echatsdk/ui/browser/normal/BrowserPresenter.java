/*
 * Gives the page a NoChatJavaScriptBridge, which is registered both as an activity lifecycle
 * observer and as a JS object, and listens for forwarded-content broadcasts. Native-to-page calls
 * either wrap a function name and optional value in a JSON string, or pass a raw message.
 * onBindView needs the view's AgentWeb to exist, and onDestroy undoes the observer and the
 * receiver it registered.
 */
package com.landaria.echatsdk.ui.browser.normal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.base.mvp.BasePresenter;

import com.landaria.echatsdk.sdk.pro.DebugFlags;
import com.landaria.echatsdk.ui.common.NoChatJavaScriptBridge;

import org.json.JSONObject;

public class BrowserPresenter extends BasePresenter<BrowserView> implements BrowserCallbacks.JsCallback {

    public static final String LOG_TAG = "EChat_BR";

    public NoChatJavaScriptBridge bridge;

    @Override
    public void onBindView() {
        // Page scripts reach the bridge under the name EchatJsBridge. As a lifecycle observer it
        // follows the hosting activity.
        bridge = new NoChatJavaScriptBridge(getView().getActivity(), getView().getAgentWeb());
        getView().getActivity().getLifecycle().addObserver(bridge);
        getView().getAgentWeb().getJsInterfaceHolder().addJavaObject("EchatJsBridge", bridge);

        receiver = new PageReceiver();
        IntentFilter f = new IntentFilter("com.landaria.echatsdk.action.FORWARD_OTHER_CONTENT");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(getView().getActivity(), receiver, f, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getView().getActivity().getLifecycle().removeObserver(bridge);
        getView().getActivity().unregisterReceiver(receiver);
    }

    /**
     * 调用web端EChartJs提供的方法
     * <p>
     * EChartJs方法统一由name, obj两个参数
     * - name 标识
     * - obj 附带的参数
     */
    @Override
    public void callEChatJs(String pJsMethodName, Object pJsParams) {
        // Example: callEChatJs("close", null) hands callEchatJs the string
        // {"functionName":"close"}. A non-null parameter adds a "value" key. JSON errors are
        // swallowed, and the call is skipped when there is no AgentWeb.
        try {
            JSONObject v = new JSONObject();
            v.put("functionName", pJsMethodName);

            if (pJsParams != null) {
                v.put("value", pJsParams);
            }

            AgentWeb web = getView().getAgentWeb();
            if (web != null) {
                web.getJsAccessEntrace().quickCallJs("callEchatJs", v.toString());
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void callJSFunction(String pJsMethodName, Object pJsParams) {
        // Uses the same envelope as callEChatJs, but the receiving page function is
        // callEchatJsConnect.
        try {
            JSONObject v = new JSONObject();
            v.put("functionName", pJsMethodName);

            if (pJsParams != null) {
                v.put("value", pJsParams);
            }

            AgentWeb web = getView().getAgentWeb();
            if (web != null) {
                web.getJsAccessEntrace().quickCallJs("callEchatJsConnect", v.toString());
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void callJSFunction(String pMessageName) {
        // Passes the message unwrapped, with no functionName envelope. PageReceiver uses this
        // form.
        if (getView().getAgentWeb() != null) {
            getView().getAgentWeb().getJsAccessEntrace().quickCallJs("callEchatJsConnect", pMessageName);
        }
    }

    public PageReceiver receiver;

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, @Nullable Intent pData) {
        super.onActivityResult(pRequestCode, pResultCode, pData);

        // Results are ignored until onBindView has created the bridge.
        if (bridge != null) {
            bridge.onActivityResult(pRequestCode, pResultCode, pData);
        }
    }

    public class PageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            // A missing or different package name ends handling here. The warning is logged only
            // with debug logging enabled.
            String orgPackageName = pIntent.getStringExtra("extra_sdk_package_name");
            if (!pContext.getPackageName().equals(orgPackageName)) {
                if (DebugFlags.isLogEnabled()) {
                    Log.w(LOG_TAG, "PackageName different, not work");
                }
                return;
            }

            String action = pIntent.getAction();
            if ("com.landaria.echatsdk.action.FORWARD_OTHER_CONTENT".equals(action)) {
                String jsMessage = pIntent.getStringExtra("extra_subscription_message");

                // An empty message is dropped, and anything else goes to the page unchanged.
                if (!TextUtils.isEmpty(jsMessage)) {
                    callJSFunction(jsMessage);
                }
            }
        }
    }
}
