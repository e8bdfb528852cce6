/*
 * Bridge that closes the host activity when its handler is called; it keeps no state and ignores
 * activity results.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.content.Intent;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;

public class DestroyViewBridge extends BaseBridge {

    public static final String DESTROY_VIEW_METHOD_NAME = "destoryView";

    public DestroyViewBridge(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public String handle(String data) {
        // finish() is posted to the UI thread so it runs there whichever thread calls handle; a
        // failure is logged, not thrown.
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
        // Returns null at once, before the activity has finished.
        return null;
    }
}
