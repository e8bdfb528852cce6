/*
 * Acts on broadcasts keyed by extra_update_key and ignores an unknown or missing key.
 */
package com.landaria.echatsdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landaria.echatsdk.core.model.UserInfo;
import com.landaria.echatsdk.utils.pub.EChatCustoms;
import com.landaria.echatsdk.utils.pub.UserInfoManager;

/**
 * Registered in the chat process. Takes the settings other processes changed: never-auto-boot and
 * the V2 user info (new info, or a clear).
 */
public class ChatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // The key picks the setting; the type of extra_update_value depends on it.
        String key = intent.getStringExtra("extra_update_key");
        if ("kv_never_auto_boot_service".equals(key)) {
            // A missing value counts as false.
            EChatCustoms.setNeverAutoBootService(intent.getBooleanExtra("extra_update_value", false));
        } else if ("kv_refresh_v2_user_info".equals(key)) {
            UserInfo userInfo = intent.getParcelableExtra("extra_update_value");
            // A missing or unreadable UserInfo is ignored, so the waiting info is kept.
            if (userInfo != null) {
                UserInfoManager.getInstance().updateWaitUserInfo(userInfo);
            }
        } else if ("kv_clean_v2_user_info".equals(key)) {
            // A missing flag counts as false.
            UserInfoManager.getInstance().updateClearFlags(intent.getBooleanExtra("extra_update_value", false));
        }
    }
}
