/*
 * Carries one video's key, file name and download url from the player's long click into the save
 * dialog, and acts on the chosen item. Only position 1 is handled. Below API 29 it requests
 * storage permissions and continues through PermissionGrantedCallback, or it opens the url in a
 * browser when the core does not report both storage permissions as declared. From API 29 it saves
 * directly without a permission request.
 */
package com.landaria.echatsdk.sdk.pro;

import android.os.Build;

import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.base.dialog.ListFragmentDialog;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.landaria.echatsdk.permissions.EPermissionHelper;
import com.landaria.echatsdk.permissions.EPermissions;
import com.landaria.echatsdk.utils.pub.permission.RealPermissionInterceptor;

public class VideoSaveOptionListener implements ListFragmentDialog.OnItemClickListener {

    public final String identityKey;
    public final String fileName;
    public final String downloadUrl;
    public final VideoBridgeHandler videoHandler;

    public VideoSaveOptionListener(
            VideoBridgeHandler videoHandler,
            String identityKey,
            String fileName,
            String downloadUrl
    ) {
        this.videoHandler = videoHandler;
        this.identityKey = identityKey;
        this.fileName = fileName;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void onClick(int position) {
        switch (position) {
            case 1:
                // Both read and write must be reported as declared before the permission request
                // is made. Otherwise the user is sent to the browser with the download url
                // instead.
                if (Build.VERSION.SDK_INT < 29) {
                    if (EChatCore.getInstance()
                            .isStorageWriteDeclared()
                            && EChatCore.getInstance()
                            .isStorageReadDeclared()

                    ) {

                        EPermissions
                                .with(videoHandler.getActivity())
                                .interceptor(new RealPermissionInterceptor(videoHandler.getActivity()))
                                .permission(EPermissionHelper.getEChatStoragePermissions(videoHandler.getActivity()))
                                .request(new PermissionGrantedCallback(this));
                    } else {
                        EChatCoreUtils.openBrowser(videoHandler.getActivity(), downloadUrl);
                    }
                } else {
                    // From API 29 the download and save start at once.
                    videoHandler.downloadAndSaveVideo(identityKey, fileName, downloadUrl);
                }

                break;
        }
    }
}
