/*
 * Restores core state from shared preferences in the background and, in the chat process only,
 * points ConnectManager at the core's URLs. Visitor ids are loaded only in the chat process, while
 * the platform company id and version type are loaded regardless of process. The installed
 * UrlProvider reads the core on each call, so URLs set on the core later are still picked up.
 */
package com.landaria.echatsdk.core;

import android.util.Log;

import com.landaria.echatsdk.connect.ConnectManager;
import com.landaria.echatsdk.core.utils.ProcessManager;
import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.sdk.pro.DebugFlags;

public class SpDataInitTask extends ThreadUtils.SimpleTask<Object> {
    public final EChatCore core;

    public SpDataInitTask(EChatCore core) {
        this.core = core;
    }

    @Override
    public Object doInBackground() throws Throwable {
        if (ProcessManager.getInstance().isChatProcess()) {
            core.visitorId = core.getSharedPrefs().getString("kv_visitorid", "");
            core.encryptVId = core.getSharedPrefs().getString("kv_encryptvid", "");
        }

        // 初始化平台帐号Id变量
        long platformCompanyId = core.getSharedPrefs().getLong("kv_platform_id", 0L);
        // A stored 0, which is also the default when the key is absent, leaves the core's current
        // id untouched instead of overwriting it.
        if (platformCompanyId > 0L) {
            core.setPlatformCompanyId(platformCompanyId);
        }

        // 初始化版本类型
        int companyVersionType = core.getSharedPrefs().getInt("kv_company_type", 0);
        if (companyVersionType > 0) {
            core.setCompanyVersionType(companyVersionType);
        }

        if (ProcessManager.getInstance().isChatProcess()) {
            // 由chat进程管理连接
            ConnectManager.getInstance()
                    .url(new UrlProvider(this))
                    .updateDDoSConfigAction();
        }

        return null;
    }

    @Override
    public void onSuccess(Object result) {
        if (DebugFlags.isLogEnabled()) Log.i("EChat_Core", "init SP data successful");
    }

    @Override
    public void onFail(Throwable t) {
        Log.e("EChat_Core", "init SP data fail");
    }
}
