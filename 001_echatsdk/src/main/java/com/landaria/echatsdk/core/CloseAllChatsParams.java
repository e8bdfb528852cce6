/*
 * Builds the field map for the close-all-chats request from the core's app id, its app key and the
 * chosen metaData.
 */
package com.landaria.echatsdk.core;

import android.text.TextUtils;

import java.util.HashMap;

class CloseAllChatsParams extends HashMap<String, String> {
    final String finalMetaData;
    final CloseAllChatsTask task;

    public CloseAllChatsParams(final CloseAllChatsTask task, String finalMetaData) {
        super();
        this.task = task;
        this.finalMetaData = finalMetaData;
        put("appId", EChatCore.getAppIdOf(task.core));
        put("appSecret", task.core.getAppKey());
        put("metaData", finalMetaData);
        // encryptVId and from are added alongside metaData, and only when the core holds a
        // non-empty encrypted visitor id.
        if (!TextUtils.isEmpty(task.core.getEncryptVid())) {
            put("encryptVId", task.core.getEncryptVid());
            put("from", "3");
        }
    }
}
