package com.landaria.echatsdk.utils.pub.permission;

import android.content.Context;
import android.widget.Toast;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.permissions.OnPermissionCallback;

import java.util.List;

/**
 * Stands between an EPermissions request and its callback: hands each outcome on, and when the
 * system will no longer ask, tells the user that the permission has to be allowed in the settings.
 */
public class RealPermissionInterceptor {

    public final Context context;

    public RealPermissionInterceptor(Context context) {
        this.context = context;
    }

    public void grantedPermissionRequest(List<String> granted, boolean allGranted, OnPermissionCallback callback) {
        callback.onGranted(granted, allGranted);
    }

    public void deniedPermissionRequest(List<String> denied, boolean doNotAskAgain, OnPermissionCallback callback) {
        if (doNotAskAgain) {
            Toast.makeText(context, R.string.echat_permission_denied_forever, Toast.LENGTH_LONG).show();
        }
        callback.onDenied(denied, doNotAskAgain);
    }
}
