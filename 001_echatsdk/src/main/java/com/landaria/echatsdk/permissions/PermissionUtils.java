package com.landaria.echatsdk.permissions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * Reads the uses-permission entries of the app's own manifest from the package manager. The
     * list stays empty if the package can't be read.
     */
    public static AndroidManifestInfo getAndroidManifestInfo(Context context) {
        AndroidManifestInfo manifestInfo = new AndroidManifestInfo();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String name : packageInfo.requestedPermissions) {
                    AndroidManifestInfo.PermissionInfo permissionInfo = new AndroidManifestInfo.PermissionInfo();
                    permissionInfo.name = name;
                    manifestInfo.permissionInfoList.add(permissionInfo);
                }
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return manifestInfo;
    }
}
