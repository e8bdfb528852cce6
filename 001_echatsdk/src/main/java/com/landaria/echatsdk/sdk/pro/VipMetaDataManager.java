/*
 * Keeps per-uid custom metadata, push info and VIP state in multi-process shared preferences. One
 * in-memory MetaDataBind belongs to currentUid; methods that take a uid switch currentUid and
 * reload that uid's stored bind, while the plain setters and clear methods change only memory
 * until save() writes the bind and the current uid back. Callers therefore change values and then
 * call save(), which commits synchronously.
 */
package com.landaria.echatsdk.sdk.pro;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.landaria.echatsdk.core.utils.provider.MultiProcessSharedPreferences;
import com.landaria.echatsdk.model.BaseModel;
import com.landaria.echatsdk.model.MetaDataBind;

/**
 * vip 客户 自定义元数据 push 消息推送管理类
 */
public class VipMetaDataManager {
    /**
     * 当前操作 push 消息推送的 用户 id
     */
    public String currentUid;
    /**
     * push 消息推送绑定信息
     */
    public MetaDataBind metaDataBind;

    /**
     * The current uid is stored under a fixed key and each uid's bind as JSON under the prefix
     * plus uid, e.g. uid "u1" maps to kv_metadata_pushinfo_vip_info_u1.
     */
    public static final String KEY_VIP_CURRENT_USER = "kv_metadata_pushinfo_vip_current_user";
    public static final String KEY_VIP_INFO_PREFIX = "kv_metadata_pushinfo_vip_info_";

    public static volatile VipMetaDataManager instance;

    public VipMetaDataManager() {
        // 获取缓存的 CurrentUid
        currentUid = getSharedPrefs().getString(KEY_VIP_CURRENT_USER, null);
        // 加载 已保存的 元数据 数据
        loadMetaData();
    }

    /**
     * Lazy singleton; the first call reads preferences through the constructor.
     */
    public static VipMetaDataManager getInstance() {
        if (instance == null) {
            synchronized (VipMetaDataManager.class) {
                if (instance == null) {
                    instance = new VipMetaDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 重新加载 缓存的元数据
     *
     * @return VipMetaDataManager 实例
     */
    public VipMetaDataManager reload() {
        // 获取缓存的 CurrentUid
        currentUid = getSharedPrefs().getString(KEY_VIP_CURRENT_USER, null);
        // 加载 已保存的 元数据 数据
        loadMetaData();
        return this;
    }

    /**
     * 绑定当前使用的用户到 push 消息推送通道
     *
     * @param uid      用户 id
     * @param metaData 绑定到 当前用户 id 的 客户自定义元数据
     * @return 是否绑定成功
     */
    public boolean bindUser(String uid, String metaData) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(metaData))
            return false;
        // Switching uid and reloading keeps that uid's stored push info and VIP flag, so only uid
        // and metadata are overwritten before the save.
        currentUid = uid;
        loadMetaData();
        metaDataBind.setUid(uid);
        metaDataBind.setMetaData(metaData);

        save();
        return true;
    }

    /**
     * 绑定用户及其元数据，不返回结果
     */
    public void bind(String uid, String metaData) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(metaData))
            return;
        // Same as bindUser, with the result dropped.
        currentUid = uid;
        loadMetaData();
        metaDataBind.setUid(uid);
        metaDataBind.setMetaData(metaData);

        save();
    }

    /**
     * 用来判断额外信息有没有绑定用户
     */
    public boolean hasBinding(String uid) {
        if (TextUtils.isEmpty(uid)) return false;
        // Switches currentUid to the checked uid as a side effect; the switch is not persisted
        // until save().
        currentUid = uid;
        loadMetaData();
        if (TextUtils.isEmpty(metaDataBind.getUid()))
            return false;

        if (TextUtils.isEmpty(metaDataBind.getMetaData()))
            return false;

        return true;
    }

    /**
     * 只判断当前有没有绑定元数据
     */
    public boolean hasMetaData() {
        // Reads the in-memory bind of the current uid without reloading.
        return !TextUtils.isEmpty(metaDataBind.getMetaData());
    }

    public boolean isBound() {
        // Same test as hasBinding, but on the current bind, with no uid switch or reload.
        return !TextUtils.isEmpty(metaDataBind.getUid()) && !TextUtils.isEmpty(metaDataBind.getMetaData());
    }

    /**
     * 判断当前 push 消息推送绑定的 uid 是否和 参数的 uid 相同，并且是否有绑定元数据
     *
     * @param uid 传入的 用户 id
     * @return 是否绑定到一个用户上
     */
    public boolean isBoundTo(String uid) {
        if (TextUtils.isEmpty(uid))
            return false;
        // Compares against the bind already in memory, without reloading for uid.
        if (!uid.equals(metaDataBind.getUid()))
            return false;
        return !TextUtils.isEmpty(metaDataBind.getMetaData());
    }

    /**
     * 取消绑定 push 推送功能使用 元数据需要校验 用户id
     */
    public boolean unbind(String uid) {
        if (TextUtils.isEmpty(uid))
            return false;
        currentUid = uid;
        loadMetaData();
        if (TextUtils.isEmpty(metaDataBind.getUid()))
            return false;

        if (TextUtils.isEmpty(metaDataBind.getMetaData()))
            return false;

        // Only the metadata is cleared, keeping uid and push info, and the change is saved at
        // once, unlike clearMetaData.
        metaDataBind.setMetaData(null);
        save();
        return true;
    }


    /**
     * 动态刷新 push 消息推送元数据状态
     */
    public VipMetaDataManager setMetaData(String metaData) {
        // In-memory only; chainable, and persisted on the next save().
        metaDataBind.setMetaData(metaData);
        return this;
    }

    /**
     * @deprecated 已废弃
     * 获取当前元数据
     */
    @Deprecated
    public String getMetaData() {
        return metaDataBind.getMetaData();
    }


    /**
     * 动态刷新 push 消息推送状态，只针对当前使用用户
     */
    public VipMetaDataManager setPushInfo(String pushInfo) {
        metaDataBind.setPushInfo(pushInfo);
        return this;
    }

    /**
     * 获取 push 消息推送信息
     */
    public String getPushInfo() {
        return metaDataBind.getPushInfo();
    }

    /**
     * 清除当前已保存 用户的 自定义元数据信息
     * 注释：仅将元数据置空，uid 依然存在
     */
    public VipMetaDataManager clearMetaData() {
        // Leaves the stored copy intact until save() runs.
        metaDataBind.setMetaData(null);
        return this;
    }

    /**
     * 清除当前已保存 push 消息推送基本信息
     */
    public VipMetaDataManager clearPushInfo() {
        metaDataBind.setPushInfo(null);
        return this;
    }


    public String getCurrentUid() {
        return currentUid;
    }

    /**
     * 切换当前 uid，加载其元数据并设置绑定的 uid
     */
    public VipMetaDataManager setUid(String id) {
        // Loads the stored bind of the new uid before stamping it with that uid; nothing is saved
        // here.
        currentUid = id;
        loadMetaData();
        metaDataBind.setUid(id);
        return this;
    }


    /**
     * 动态刷新 vip 状态
     */
    public VipMetaDataManager setVip(boolean vip) {
        metaDataBind.setVip(vip);
        return this;
    }


    /**
     * 获取 currentUid 对应的 vip 状态
     */
    public boolean isVip() {
        return metaDataBind.isVip();
    }


    /**
     * 使用 设置的 currentUid 对应的元数据信息缓存
     */
    public final void loadMetaData() {
        // An absent entry reads as an empty string; when parsing yields null a blank MetaDataBind
        // takes its place, so the methods here have an object to work on.
        String info = getSharedPrefs().getString(KEY_VIP_INFO_PREFIX + currentUid, "");
        metaDataBind = BaseModel.parseObject(info, MetaDataBind.class);
        if (metaDataBind == null) metaDataBind = new MetaDataBind();
    }

    /**
     * 保存当前数据
     */
    @SuppressLint("ApplySharedPref")
    @WorkerThread
    public void save() {
        // 保存元数据信息
        if (metaDataBind != null) {
            // commit() writes synchronously, which is why save is marked for worker threads; the
            // bind is written first, then the current uid.
            getSharedPrefs().edit()
                    .putString(KEY_VIP_INFO_PREFIX + currentUid, metaDataBind.toJSONString())
                    .commit();
        }

        // 保存当前的 currentUid
        if (TextUtils.isEmpty(currentUid)) {
            // An empty uid removes the current-user key, so the next load starts with no uid.
            getSharedPrefs().edit().remove(KEY_VIP_CURRENT_USER).commit();

        } else {
            getSharedPrefs().edit().putString(KEY_VIP_CURRENT_USER, currentUid).commit();
        }
    }

    public final MultiProcessSharedPreferences getSharedPrefs() {
        // All reads and writes share the EChatSP preferences through this accessor.
        return MultiProcessSharedPreferences.getInstance("EChatSP");
    }

}
