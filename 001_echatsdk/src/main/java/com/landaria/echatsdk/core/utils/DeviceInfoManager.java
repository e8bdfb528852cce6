package com.landaria.echatsdk.core.utils;

import com.blankj.utilcode.util.Utils;

/**
 * Device and SDK identity attached to the logs, crash files and the handshake.
 */
public class DeviceInfoManager {

    private String sdkAppId;
    private Long platformId;
    private String androidId;
    private String echatDeviceId;

    public static DeviceInfoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public DeviceInfoManager setSdkAppId(String sdkAppId) {
        this.sdkAppId = sdkAppId;
        return this;
    }

    public DeviceInfoManager setPlatformId(Long platformId) {
        this.platformId = platformId;
        return this;
    }

    /**
     * The platform company id given to initSDKParams, or null before that.
     */
    public Long getPlatformId() {
        return platformId;
    }

    public String getAndroidId() {
        if (androidId == null) {
            androidId = com.blankj.utilcode.util.DeviceUtils.getAndroidID();
        }
        return androidId;
    }

    public String getPackageName() {
        return Utils.getApp().getPackageName();
    }

    /**
     * A device id that stays the same across app starts (utilcodex keeps it in its own storage).
     */
    public String getEchatDeviceId() {
        if (echatDeviceId == null) {
            echatDeviceId = com.blankj.utilcode.util.DeviceUtils.getUniqueDeviceId();
        }
        return echatDeviceId;
    }

    private static class InstanceHolder {
        private static final DeviceInfoManager INSTANCE = new DeviceInfoManager();
    }
}
