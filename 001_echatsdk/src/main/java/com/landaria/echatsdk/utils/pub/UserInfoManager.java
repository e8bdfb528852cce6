/*
 * Keeps the user profile that becomes encrypted metadata, shared across processes through a
 * multi-process preferences store named EChatSP. setUserInfo records a pending profile and
 * clearUserInfo raises a clear flag; each commits the change and, outside the chat process,
 * notifies the chat process through updateChatProcessValue. Reads outside the chat process reload
 * every field from the store first, while the chat process relies on its in-memory fields, which
 * updateWaitUserInfo and updateClearFlags overwrite without writing to storage. getMetaData(true)
 * promotes the pending profile to current, or wipes the stored profile state when the clear flag
 * is set, and then encrypts the current profile's XML with the keys given to setAesParams.
 */
package com.landaria.echatsdk.utils.pub;

import android.text.TextUtils;

import com.landaria.echatsdk.core.interfaces.IUserInfoManager;
import com.landaria.echatsdk.core.model.UserInfo;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.landaria.echatsdk.core.utils.ProcessManager;
import com.landaria.echatsdk.core.utils.aes.AesException;
import com.landaria.echatsdk.core.utils.aes.AesUtils;
import com.landaria.echatsdk.core.utils.provider.MultiProcessSharedPreferences;
import com.landaria.echatsdk.sdk.pro.StringConcatUtils;
import com.landaria.echatsdk.sdk.pro.DebugFlags;

public class UserInfoManager implements IUserInfoManager {

    private final static String TAG = "EChat_User";

    private final static String KV_WAIT_USER_INFO = "kv_wait_user_info";
    private final static String KV_CURRENT_USER_INFO = "kv_current_user_info";
    private final static String KV_CLEAR_USER_INFO = "kv_clear_user_info";
    private final static String KV_MIGRATED_V2_USER_INFO_MANAGER = "kv_migrated_v2_user_info_manager";

    /**
     * Set only through setAesParams and never stored, so in each process these stay null until
     * that call; until then setUserInfo refuses input and getMetaData returns null.
     */
    private String appId;
    private String encodingKey;
    /**
     * Pending profile from setUserInfo, promoted to currentUserInfo by getMetaData(true);
     * currentUserInfo is the profile that actually gets encrypted.
     */
    private UserInfo waitUserInfo;
    private UserInfo currentUserInfo;
    private boolean clearUserInfo;
    /**
     * Written to the store by setUserInfo and read back by reload, where it is only logged.
     */
    private boolean migratedToV2;

    /**
     * The constructor loads the stored state; LazyHolder makes this run once, on the first
     * getInstance call.
     */
    private UserInfoManager() {
        reload();
    }

    public static UserInfoManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    private MultiProcessSharedPreferences getMultiSP() {
        return MultiProcessSharedPreferences.getInstance("EChatSP");
    }

    private  <T> void updateChatProcessValue(String key,T value) {
        EChatCoreUtils.updateValue(key,value,"com.landaria.echatsdk.action.CHAT_MESSAGE");
    }

    @Override
    public IUserInfoManager setUserInfo(UserInfo userInfo) {

        // setAesParams must run first; the three checks reject input in order, each only logging a
        // warning and returning this unchanged.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(encodingKey)) {
            EChatCoreUtils.warn(TAG,"setUserInfo fail, serverAppId and serverEncodingKey is null, please check EChatSDK.init(...).", DebugFlags.isConsoleLog());
            return this;
        }

        if (userInfo == null) {
            EChatCoreUtils.warn(TAG,"setUserInfo fail, userInfo is null", DebugFlags.isConsoleLog());
            return this;
        }

        if (TextUtils.isEmpty(userInfo.getUid())) {
            EChatCoreUtils.warn(TAG,"setUserInfo fail, userInfo uid is null", DebugFlags.isConsoleLog());
            return this;
        }

        if (DebugFlags.isDebugEnabled()) {
            EChatCoreUtils.log(TAG,"setUserInfo -> " + userInfo.toJSONString(),DebugFlags.consoleLog);
        }
        //标记进行了v2接口的调用，使用v2接口发送用户信息
        migratedToV2 = true;
        // Setting a profile resets the clear flag, so clearUserInfo followed by setUserInfo makes
        // getUserInfo return the new profile rather than null.
        clearUserInfo = false;
        waitUserInfo = userInfo;
        //使用mutiSP支持多进程
        getMultiSP().edit().putString(KV_WAIT_USER_INFO,userInfo.toJSONString()).putBoolean(KV_MIGRATED_V2_USER_INFO_MANAGER,migratedToV2).putBoolean(KV_CLEAR_USER_INFO,clearUserInfo).commit();

        //通知Chat主进程刷新UserInfo
        if (!ProcessManager.getInstance().isChatProcess()) {
            // The store was committed synchronously just above, so the chat process can see the
            // new values when this notice reaches it.
            updateChatProcessValue("kv_refresh_v2_user_info",userInfo);
        }
        return this;

    }

    @Override
    public UserInfo getUserInfo() {

        // Other processes may have written the store since this instance last loaded, so
        // everything is re-read before answering.
        if (!ProcessManager.getInstance().isChatProcess()) {
            reload();
        }

        //已经清除了用户信息，返回要上报数据为空
        if (clearUserInfo) {
            return null;
        }

        // The pending profile takes precedence: with wait A and current B the result is A, and
        // with only B stored it is B.
        return waitUserInfo != null ? waitUserInfo : currentUserInfo;
    }

    @Override
    public IUserInfoManager clearUserInfo() {
        // Only the flag is set; the stored profiles stay until getMetaData(true) removes them, so
        // getUserInfo returns null in the meantime.
        clearUserInfo = true;
        getMultiSP().edit().putBoolean(KV_CLEAR_USER_INFO,clearUserInfo).commit();
        //通知Chat主进程刷新UserInfo
        if (!ProcessManager.getInstance().isChatProcess()) {
            updateChatProcessValue("kv_clean_v2_user_info",true);
        }
        return this;
    }


    /**
     * Changes memory only, without touching the store, and also drops the clear flag, matching
     * what setUserInfo does to its own fields.
     */
    public void updateWaitUserInfo(UserInfo userInfo) {
        if (DebugFlags.isDebugEnabled()) {
            EChatCoreUtils.log(TAG,"onReceive: KV_REFRESH_V2_USER_INFO -> " + userInfo.toJSONString(), DebugFlags.consoleLog);
        }
        waitUserInfo = userInfo;
        clearUserInfo = false;
    }

    public void updateClearFlags(boolean clear) {
        if (DebugFlags.isDebugEnabled()) {
            EChatCoreUtils.log(TAG,"onReceive: KV_CLEAR_USER_INFO -> " + clear, DebugFlags.consoleLog);
        }
        clearUserInfo = clear;
    }


    public UserInfoManager reload() {

        // Overwrites all four stored-state fields; appId and encodingKey are left as they are.
        currentUserInfo = UserInfo.parseObject(getMultiSP().getString(KV_CURRENT_USER_INFO,null),UserInfo.class);
        waitUserInfo = UserInfo.parseObject(getMultiSP().getString(KV_WAIT_USER_INFO,null),UserInfo.class);
        clearUserInfo = getMultiSP().getBoolean(KV_CLEAR_USER_INFO,false);
        migratedToV2 = getMultiSP().getBoolean(KV_MIGRATED_V2_USER_INFO_MANAGER,false);
        StringBuilder sb = new StringBuilder(">>>> init reload configs");
        if (currentUserInfo != null) {
            sb.append("\n> current -> ").append(currentUserInfo.toJSONString());
        } else {
            sb.append("\n> current -> null");
        }

        if (waitUserInfo != null) {
            sb.append("\n> wait -> ").append(waitUserInfo.toJSONString());
        } else {
            sb.append("\n> wait -> null");
        }

        sb.append("\n> clear -> ").append(clearUserInfo);
        sb.append("\n> migratedToV2 -> ").append(migratedToV2);

        if (DebugFlags.isDebugEnabled()) {
            EChatCoreUtils.log(TAG,sb.toString(), DebugFlags.consoleLog);
        }

        return this;
    }

    public UserInfoManager setAesParams(String appId,String encodingKey) {
        this.appId = appId;
        this.encodingKey = encodingKey;
        return this;
    }

    public String getMetaData() {
        return getMetaData(false);
    }

    /**
     * Passing false only encrypts what is already current, so with a pending profile and no
     * current one the result is null.
     */
    public String getMetaData(boolean isNeedRefresh) {

        if (!ProcessManager.getInstance().isChatProcess()) {
            reload();
        }

        if (isNeedRefresh) {
            // The clear flag outranks a pending profile: both profiles become null and the three
            // keys are removed, so the next reload reads the clear flag as false again.
            if (clearUserInfo) {
                currentUserInfo = null;
                waitUserInfo = null;
                getMultiSP().edit().remove(KV_CURRENT_USER_INFO).remove(KV_WAIT_USER_INFO).remove(KV_CLEAR_USER_INFO).commit();
            } else if (waitUserInfo != null) {
                // Example: wait A, current B and no clear flag gives current A and no pending
                // profile, both in memory and in the store.
                currentUserInfo = waitUserInfo;
                waitUserInfo = null;
                getMultiSP().edit().putString(KV_CURRENT_USER_INFO,currentUserInfo.toJSONString()).remove(KV_WAIT_USER_INFO).commit();
            }
        }

        String metaData = null;

        // Yields null when there is no current profile, when either key is empty, or when
        // encryption throws AesException, which is logged.
        if (currentUserInfo != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(encodingKey))  {
            try {
                metaData = new AesUtils(encodingKey, appId).encrypt(currentUserInfo.toXml());
            } catch (AesException e) {
                EChatCoreUtils.error(TAG,"getMetaData error",e, DebugFlags.isConsoleLog());
            }
        }

        if (DebugFlags.isDebugEnabled()) {
            EChatCoreUtils.log(TAG,StringConcatUtils.concat("getMetaData v2 -> ",metaData), DebugFlags.consoleLog);
        }

        return metaData;
    }

    /**
     * True once any profile or the clear flag is held in memory; the stored migratedToV2 value is
     * not consulted.
     */
    public boolean isMigratedV2() {
        return currentUserInfo != null || waitUserInfo != null || clearUserInfo;
    }

    /**
     * Holder class, so the singleton is built on first access and its creation is made thread-safe
     * by class initialisation.
     */
    public static class LazyHolder {

        private final static UserInfoManager INSTANCE = new UserInfoManager();

        private LazyHolder() {}

    }

}
