/*
 * Builds the query fields for sending a message: a company id with an optional signature, the
 * core's company key and app key, the visitor identity, and the message text. Free-text values are
 * URL-encoded.
 */
package com.landaria.echatsdk.core;

import android.text.TextUtils;

import com.landaria.echatsdk.core.utils.EChatCoreUtils;

import java.net.URLEncoder;
import java.util.HashMap;

class SendMessageParams extends HashMap<String, String> {
    final SendMessageTask task;
    final String metaData;

    public SendMessageParams(final SendMessageTask task, final String metaData) {
        super();
        this.task = task;
        this.metaData = metaData;

        // An explicit companyId is signed with SHA-1 over the server token, the server app id and
        // that id, in that order. Without one, the platform company id is sent unsigned.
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
        // Either metaData or encryptVId identifies the visitor, never both.
        if (!TextUtils.isEmpty(metaData)) {
            put("metaData", URLEncoder.encode(metaData));
        } else {
            put("encryptVId", URLEncoder.encode(task.core.getEncryptVid()));
            put("from", "3");
        }
        // The request builder takes query values as already encoded, so content is encoded like
        // metaData and encryptVId.
        put("content", URLEncoder.encode(task.content));
    }
}
