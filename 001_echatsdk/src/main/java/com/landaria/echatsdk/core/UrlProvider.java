/*
 * Supplies ConnectManager with the core's host and H5 URLs, reading them afresh from the core on
 * each call instead of copying them once.
 */
package com.landaria.echatsdk.core;

import com.landaria.echatsdk.connect.ConnectManager;

public class UrlProvider implements ConnectManager.GetUrlCallback {
    public final SpDataInitTask task;

    public UrlProvider(final SpDataInitTask task) {
        this.task = task;
    }

    @Override
    public String mainUrl() {
        return task.core.getHostUrl();
    }

    @Override
    public String resUrl() {
        return task.core.getH5Url();
    }
}
