/*
 * Web bridge that closes the hosting Activity. handle posts finish() to the UI thread and returns
 * null at once, so the JavaScript side gets no result value.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.content.Intent;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;

/**
 * 关闭当前 Web 页面的桥接实现，主动结束 Activity。
 */
public class CloseViewBridge extends BaseBridge {

    public static final String FUNCTION_NAME = "closeUrlView";

    public CloseViewBridge(Activity activity, AgentWeb mAgentWeb) {
        super(activity, mAgentWeb);
    }

    @Override
    public String handle(String data) {
        // finish() runs on the UI thread whatever thread invoked the bridge. Any exception it
        // throws is logged under EChat_Bridge and not rethrown.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    getActivity().finish();
                } catch (Exception e) {
                    LogUtils.eTag("EChat_Bridge", e);
                }
            }
        });

        return null;
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ignore
    }
}
