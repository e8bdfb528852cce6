/*
 * Builds the query fields for a visitor-event push. The event itself travels separately as a JSON
 * body, so only the company, credentials and visitor identity appear here.
 */
package com.landaria.echatsdk.core;

import android.text.TextUtils;

import com.landaria.echatsdk.core.utils.EChatCoreUtils;

import java.net.URLEncoder;
import java.util.HashMap;

class VisitorEventParams extends HashMap<String, String> {
    final VisitorEventTask task;
    final String metaData;

    public VisitorEventParams(final VisitorEventTask task, final String metaData) {
        super();
        this.task = task;
        this.metaData = metaData;

        // With an explicit companyId, platformSign is the SHA-1 of the server token, the server
        // app id and that id. With null, the platform company id is used and no signature is
        // added.
        if (task.companyId != null) {
            put("companyId", task.companyId.toString());
            final String serverToken = EChatCore.getServerTokenOf(task.core);
            final String serverAppId = EChatCore.getServerAppIdOf(task.core);
            put("platformSign", EChatCoreUtils.getSHA1(serverToken, serverAppId, task.companyId.toString()));
        } else {
            put("companyId", EChatCore.getPlatformCompanyIdOf(task.core).toString());
        }
        put("appId", task.core.getCompanyKey());
        put("appSecret", task.core.getAppKey());
        if (!TextUtils.isEmpty(metaData)) {
            put("metaData", URLEncoder.encode(metaData));
        } else {
            put("encryptVId", URLEncoder.encode(task.core.getEncryptVid()));
            put("from", "3");
        }
    }
}
