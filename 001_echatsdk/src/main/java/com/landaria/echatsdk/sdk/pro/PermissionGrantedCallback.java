/*
 * Starts the video download-and-save with the key, file name and url held by the listener once the
 * permission request reports a grant.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.annotation.NonNull;

import com.landaria.echatsdk.permissions.OnPermissionCallback;

import java.util.List;

public class PermissionGrantedCallback implements OnPermissionCallback {

    public final VideoSaveOptionListener listener;

    public PermissionGrantedCallback(
            VideoSaveOptionListener listener
    ) {
        this.listener = listener;
    }

    /**
     * Neither allGranted nor the permission list is checked before the save starts.
     */
    @Override
    public void onGranted(
            @NonNull
                    List<String> permissions,
            boolean allGranted
    ) {
        listener.videoHandler.downloadAndSaveVideo(
                listener.identityKey,
                listener.fileName,
                listener.downloadUrl
        );
    }
}
