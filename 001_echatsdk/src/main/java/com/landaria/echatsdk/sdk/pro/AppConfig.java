/*
 * Process-wide holder that exposes the host URL by asking EChatCore on every call, so it keeps no
 * value of its own. The shared instance is created when AppConfigHolder is first loaded.
 */
package com.landaria.echatsdk.sdk.pro;

import com.landaria.echatsdk.core.EChatCore;

public class AppConfig {

    public static final String TAG = "EChat_CE";

    public static AppConfig getInstance() {
        return AppConfigHolder.getInstance();
    }

    public static class AppConfigHolder {
        public static final AppConfig INSTANCE = new AppConfig();

        public static AppConfig getInstance() {
            return INSTANCE;
        }
    }

    public AppConfig() {
    }

    public String getHostUrl() {
        return EChatCore.getInstance().getHostUrl();
    }
}
