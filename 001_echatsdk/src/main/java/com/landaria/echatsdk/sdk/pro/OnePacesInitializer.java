package com.landaria.echatsdk.sdk.pro;

import android.app.Application;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.OnePaces;

/**
 * Sets up the core in a process that the app's own EChatSDK.init did not reach (a restarted
 * service or screen), from the carried init config or, without one, from the stored config.
 */
public class OnePacesInitializer {

    public static void init(Application application, OnePaces.Config config) {
        Utils.init(application);
        if (EChatCore.isSdkConfigured()) {
            return;
        }
        if (config != null) {
            OnePaces.setConfig(config);
        } else if (OnePaces.getConfig() == null) {
            OnePaces.loadConfig();
        }
        OnePaces.Config initConfig = OnePaces.getConfig();
        if (initConfig == null || initConfig.getPlatformCompanyId() == null) {
            return;
        }
        EChatCore.getInstance().initSDKParams(initConfig.getAppId(), initConfig.getAppSecret(),
                initConfig.getServerToken(), initConfig.getServerAppId(), initConfig.getServerEncodingKey(),
                initConfig.getPlatformCompanyId());
    }

    /**
     * Runs init on a worker, then the callback on the main thread.
     */
    public static void initAsync(final Application application, final OnePaces.Config config, final Runnable callback) {
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                init(application, config);
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                callback.run();
            }

            @Override
            public void onFail(Throwable t) {
                super.onFail(t);
                callback.run();
            }
        });
    }
}
