package com.landaria.echatsdk.core.utils;

import android.os.Build;
import android.provider.Settings;

import com.blankj.utilcode.util.Utils;

/**
 * The device name the user gave the phone, which the logs show next to the model.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The user-visible device name (Settings "device name", API 25 and up), or null when the
     * system has none.
     */
    public static String getPublicHostName() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return null;
        }
        return Settings.Global.getString(Utils.getApp().getContentResolver(), Settings.Global.DEVICE_NAME);
    }
}
