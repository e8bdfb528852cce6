/*
 * Checks one permission request from a FragmentActivity: the requested permissions reach the
 * system in the given order, and a mixed answer is sorted into the granted and denied lists of the
 * callback, with the all-granted flag false.
 */
package com.landaria.echatsdk.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.landaria.echatsdk.utils.pub.permission.RealPermissionInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A permission request asks the system through the caller's activity and reports to its callback
 * which permissions were granted and which were refused.
 */
@RunWith(RobolectricTestRunner.class)
public class EPermissionsTest {

    @Test
    public void requestReportsGrantedAndDeniedToTheCaller() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Starts true, so the assertion shows that onGranted really set the flag to false.
        boolean[] all = {true};

        // The real interceptor is what sends the request through the activity, so Robolectric can
        // record it.
        EPermissions.with(activity)
                .permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .interceptor(new RealPermissionInterceptor(activity))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                        granted.addAll(permissions);
                        all[0] = allGranted;
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        denied.addAll(permissions);
                    }
                });
        // Robolectric records the request instead of showing a dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        // The user allows the camera and refuses the microphone.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        // Only the camera is granted; allGranted is false because the microphone was refused.
        assertEquals(List.of(Manifest.permission.CAMERA), granted);
        assertFalse(all[0]);
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), denied);
    }
}
