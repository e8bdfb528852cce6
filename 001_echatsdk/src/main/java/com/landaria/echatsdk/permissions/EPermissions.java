package com.landaria.echatsdk.permissions;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.utils.pub.permission.RealPermissionInterceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Checks and requests runtime permissions: with(context).permission(...).request(callback). When
 * every permission is held the callback is told at once; otherwise a headless fragment on the
 * caller's activity asks the system, and the outcome goes through the interceptor to the callback.
 */
public class EPermissions {

    public static final String FRAGMENT_TAG = "EChat_PermissionFragment";
    public static final int REQUEST_CODE = 0x3E9;

    /**
     * While on, a request for a permission that the manifest doesn't declare throws, since the
     * system would refuse it without asking.
     */
    public static boolean checkMode = true;

    public final Context context;
    public final List<String> permissions = new ArrayList<>();
    public RealPermissionInterceptor interceptor;

    public EPermissions(Context context) {
        this.context = context;
        this.interceptor = new RealPermissionInterceptor(context);
    }

    public static void setCheckMode(boolean mode) {
        checkMode = mode;
    }

    public static EPermissions with(Context context) {
        return new EPermissions(context);
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public EPermissions permission(String... permissions) {
        Collections.addAll(this.permissions, permissions);
        return this;
    }

    public EPermissions interceptor(RealPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        if (checkMode) {
            List<String> declared = new ArrayList<>();
            for (AndroidManifestInfo.PermissionInfo info : PermissionUtils.getAndroidManifestInfo(context).permissionInfoList) {
                declared.add(info.name);
            }
            for (String permission : permissions) {
                if (!declared.contains(permission)) {
                    throw new IllegalStateException(permission + " is not declared in the manifest");
                }
            }
        }
        if (isGranted(context, permissions.toArray(new String[0]))) {
            interceptor.grantedPermissionRequest(new ArrayList<>(permissions), true, callback);
            return;
        }
        Context base = context;
        while (!(base instanceof FragmentActivity) && base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        FragmentActivity activity = (FragmentActivity) base;
        // The page's bridge calls come on another thread; fragments are made on the main one.
        ThreadUtils.runOnUiThread(() -> {
            PermissionFragment fragment = new PermissionFragment();
            fragment.permissions = permissions;
            fragment.interceptor = interceptor;
            fragment.callback = callback;
            activity.getSupportFragmentManager().beginTransaction()
                    .add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
            fragment.requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
        });
    }

    /**
     * Holds one request on the activity; retained so a rotation while the system dialog is up
     * keeps the callback. It removes itself once the result is in.
     */
    public static class PermissionFragment extends Fragment {

        public List<String> permissions;
        public RealPermissionInterceptor interceptor;
        public OnPermissionCallback callback;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        /**
         * The held state is read back from the system, so an interrupted request (empty results)
         * counts as a refusal.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] results, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean doNotAskAgain = false;
            for (String permission : permissions) {
                if (isGranted(requireContext(), permission)) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                    doNotAskAgain |= !shouldShowRequestPermissionRationale(permission);
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
            if (!granted.isEmpty()) {
                interceptor.grantedPermissionRequest(granted, denied.isEmpty(), callback);
            }
            if (!denied.isEmpty()) {
                interceptor.deniedPermissionRequest(denied, doNotAskAgain, callback);
            }
        }
    }
}
