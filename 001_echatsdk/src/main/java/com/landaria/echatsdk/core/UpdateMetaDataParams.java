/*
 * Builds the update-metadata fields, always against the platform company id, with the task's
 * metaData URL-encoded.
 */
package com.landaria.echatsdk.core;

import java.net.URLEncoder;
import java.util.HashMap;

class UpdateMetaDataParams extends HashMap<String, String> {
    final UpdateMetaDataTask task;

    public UpdateMetaDataParams(final UpdateMetaDataTask task) {
        super();
        this.task = task;
        put("companyId", String.valueOf(EChatCore.getPlatformCompanyIdOf(task.core)));
        put("appId", EChatCore.getAppIdOf(task.core));
        put("appSecret", task.core.getAppKey());
        // metaData must not be null, since URLEncoder.encode throws on null.
        put("metaData", URLEncoder.encode(task.metaData));
    }
}
