package com.landaria.echatsdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered in the processes other than the chat process. Takes the values the chat process
 * changed (platform id, company type) and prints the log lines it broadcasts.
 */
public class CoreReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if ("com.landaria.echatsdk.action.LOG_MESSAGE".equals(intent.getAction())) {
            String tag = intent.getStringExtra("extra_log_tag");
            String content = intent.getStringExtra("extra_log_content");
            Log.println(intent.getIntExtra("extra_log_type", Log.INFO), tag == null ? EChatCore.LOG_TAG : tag,
                    content == null ? "" : content);
            return;
        }
        String key = intent.getStringExtra("extra_update_key");
        if ("kv_platform_id".equals(key)) {
            EChatCore.getInstance().setPlatformCompanyId(intent.getLongExtra("extra_update_value", 0L));
        } else if ("kv_company_type".equals(key)) {
            EChatCore.getInstance().setCompanyVersionType(intent.getIntExtra("extra_update_value", 0));
        }
    }
}
