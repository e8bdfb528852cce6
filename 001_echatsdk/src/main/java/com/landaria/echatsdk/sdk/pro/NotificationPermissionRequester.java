/*
 * Asks at most once for the POST_NOTIFICATIONS permission, and only when both the app's target SDK
 * and the device are at API 33 or above. A background task checks that the manifest declares the
 * permission and reads a stored preference flag. The request is shown only when that task returns
 * true. The field and the "post_notification_request" preference together keep the prompt from
 * showing again in this process or on later launches.
 */
package com.landaria.echatsdk.sdk.pro;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.landaria.echatsdk.core.EChatCore;
import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.permissions.AndroidManifestInfo;
import com.landaria.echatsdk.permissions.EPermissionHelper;
import com.landaria.echatsdk.permissions.EPermissions;
import com.landaria.echatsdk.permissions.OnPermissionCallback;
import com.landaria.echatsdk.permissions.PermissionUtils;
import com.landaria.echatsdk.utils.pub.permission.RealPermissionInterceptor;

import java.util.List;

public class NotificationPermissionRequester {
    /**
     * The background task sets this to true when the manifest lacks the permission or the
     * preference shows an earlier request; a first-time request leaves it false.
     */
    public boolean notificationPermissionRequested = false;
    public NotificationPermissionRequester() {
    }
    public void requestPostNotificationPermission(final Context context) {
        int targetSdkVersionCode = EPermissionHelper.getTargetSdkVersionCode(context);
        if (targetSdkVersionCode < 33) {
            // 目标版本低于 android 13，不需要请求通知权限
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            // 不是 android 13 及以上手机直接不请求
            return;
        }

        if (notificationPermissionRequested) {
            return;
        }

        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                final AndroidManifestInfo androidManifestInfo =
                        PermissionUtils.getAndroidManifestInfo(context);
                AndroidManifestInfo.PermissionInfo postNotificationPermissionInfo = null;
                for (AndroidManifestInfo.PermissionInfo permissionInfo :
                        androidManifestInfo.permissionInfoList) {
                    if (TextUtils.equals(permissionInfo.name, "android.permission.POST_NOTIFICATIONS")) {
                        postNotificationPermissionInfo = permissionInfo;
                        break;
                    }
                }

                // A permission that the manifest does not declare cannot be granted, so the task
                // marks the request as done and skips it.
                if (postNotificationPermissionInfo == null) {

                    notificationPermissionRequested = true;
                    return false;
                }

                // The preference is set to true before the dialog appears, so a dismissed or
                // denied prompt is not repeated. On a second call in the same process the field is
                // still false, so the task runs again, reads true and returns false.
                notificationPermissionRequested = EChatCore.getInstance().getSharedPrefs().getBoolean("post_notification_request", false);

                if (!notificationPermissionRequested) {

                    EChatCore.getInstance().getSharedPrefs().edit().putBoolean("post_notification_request", true).apply();
                }

                return !notificationPermissionRequested;
            }

            @Override
            public void onSuccess(Boolean result) {

                // This runs after doInBackground; false means there is nothing to request.
                if (!result) {
                    return;
                }

                EPermissions.with(context)
                        .permission("android.permission.POST_NOTIFICATIONS")
                        .interceptor(new RealPermissionInterceptor(context))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(@NonNull List<String> granted, boolean all) {

                            }
                        });
            }
        });
    }
}
