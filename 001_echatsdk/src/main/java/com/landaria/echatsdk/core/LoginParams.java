/*
 * Builds the login request fields from the core's credentials, the stored metaData and the task's
 * pushInfo.
 */
package com.landaria.echatsdk.core;

import android.text.TextUtils;

import java.util.HashMap;

class LoginParams extends HashMap<String, String> {
    final LoginTask task;
    final String metaData;

    public LoginParams(final LoginTask task, final String metaData) {
        super();
        this.task = task;
        this.metaData = metaData;
        put("appId", EChatCore.getAppIdOf(task.core));
        put("appSecret", task.core.getAppKey());
        // metaData wins when present. encryptVId and from are sent only when metaData is empty and
        // an encrypted id exists, and neither is sent when both are empty.
        if (!TextUtils.isEmpty(metaData)) {
            put("metaData", metaData);
        } else if (!TextUtils.isEmpty(task.core.getEncryptVid())) {
            put("encryptVId", task.core.getEncryptVid());
            put("from", "3");
        }
        // The pushInfo key is always sent, and a null or empty value becomes an empty string.
        if (TextUtils.isEmpty(task.pushInfo)) put("pushInfo", "");
        else put("pushInfo", task.pushInfo);
    }
}
