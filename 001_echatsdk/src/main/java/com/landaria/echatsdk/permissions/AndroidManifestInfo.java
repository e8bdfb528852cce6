package com.landaria.echatsdk.permissions;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app's merged manifest declares, as read by PermissionUtils.getAndroidManifestInfo.
 */
public class AndroidManifestInfo {

    /**
     * One entry for each uses-permission.
     */
    public final List<PermissionInfo> permissionInfoList = new ArrayList<>();

    public static class PermissionInfo {

        public String name;
    }
}
