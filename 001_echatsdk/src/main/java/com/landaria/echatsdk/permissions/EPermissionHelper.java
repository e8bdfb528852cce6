package com.landaria.echatsdk.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * The permission sets the SDK asks for, by API level and the app's target SDK.
 */
public class EPermissionHelper {

    public static int getTargetSdkVersionCode(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * The capture itself is done by the device's camera app, which needs only the camera
     * permission of an app that declares it.
     */
    public static String[] getEChatCameraPermissions(Activity activity) {
        return new String[]{Manifest.permission.CAMERA};
    }

    /**
     * For saving to the album: write access is asked for where it is still needed.
     */
    public static String[] getEChatStoragePermissions(Activity activity) {
        return getEChatStoragePermissions(activity, true);
    }

    /**
     * From Android 13 (with a target of 33 or more) the media permissions replace read access;
     * write access exists only below Android 10 and is asked for only when the app declares it.
     */
    public static String[] getEChatStoragePermissions(Activity activity, boolean writeDeclared) {
        if (Build.VERSION.SDK_INT >= 33 && getTargetSdkVersionCode(activity) >= 33) {
            return new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
        }
        if (writeDeclared && Build.VERSION.SDK_INT < 29) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }
}
