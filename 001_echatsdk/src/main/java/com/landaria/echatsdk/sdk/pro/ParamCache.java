/*
 * Keeps one process-wide cache, reached through getInstance(), that maps an identity key to
 * pending download parameters and to chat messages. The two maps are independent: adding or
 * removing under a key in one never touches the other. Nothing here synchronizes access to either
 * map.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.collection.ArrayMap;
import androidx.core.util.Pair;

import com.landaria.echatsdk.datalib.entity.ChatMessage;

public class ParamCache {
    public static final String TAG = "EChat_DLParam";

    public ParamCache() {
    }

    /**
     * Holder class: INSTANCE is created when the holder is first initialized, which happens on the
     * first getInstance() call.
     */
    public static class SingletonHolder {
        public static ParamCache getInstance() {
            return INSTANCE;
        }

        public static final ParamCache INSTANCE = new ParamCache();
    }

    public static ParamCache getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Keyed by identity key; the pair holds (url, localFile) in that order.
     */
    public final ArrayMap<String, Pair<String, String>> downloadParams = new ArrayMap<>();
    public final ArrayMap<String, ChatMessage> messages = new ArrayMap<>();

    /**
     * 添加下载参数
     *
     * @param url         文件URL
     * @param identityKey 标识键
     * @param localFile   本地文件
     */
    public void addDownloadParam(String url, String identityKey, String localFile) {
        // A second call with the same identityKey replaces the earlier pair.
        downloadParams.put(identityKey, new Pair<>(url, localFile));
    }

    /**
     * 移除下载参数
     *
     * @param identityKey 标识键
     */
    public void removeDownloadParam(String identityKey) {
        downloadParams.remove(identityKey);
    }

    /**
     * 添加消息
     *
     * @param identityKey 标识键
     * @param chatMessage 聊天消息
     */
    public void putMessage(String identityKey, ChatMessage chatMessage) {
        messages.put(identityKey, chatMessage);
    }

    /**
     * 获取消息
     *
     * @param identityKey 标识键
     * @return 聊天消息，如果不存在则返回null
     */
    public ChatMessage getMessage(String identityKey) {
        return messages.get(identityKey);
    }

    /**
     * 移除消息
     *
     * @param identityKey 标识键
     */
    public void removeMessage(String identityKey) {
        messages.remove(identityKey);
    }

    /**
     * Returns the live map itself, so changes made by the caller show up in the cache.
     */
    public ArrayMap<String, Pair<String, String>> getDownloadParams() {
        return downloadParams;
    }
}
