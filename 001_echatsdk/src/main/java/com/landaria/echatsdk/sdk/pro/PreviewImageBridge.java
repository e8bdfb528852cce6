/*
 * Web bridge that opens an image preview from a JSON message sent by the page. handle parses the
 * message and either hands it to a browser loader registered on EChatSDK or runs showImages on an
 * IO thread. showImages turns each image into an ImageModel, choosing between the source URL, a
 * local file and a cached file record, and records images the media repository does not yet know.
 * The previewing flag, shared by showImages and the task callbacks, stops a second preview from
 * starting while one is being built.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.core.model.ImageMessage;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.datalib.entity.FileData;
import com.landaria.echatsdk.imagebrowserlibrary.ImageBrowser;
import com.landaria.echatsdk.imagebrowserlibrary.listeners.IRequestPermission;
import com.landaria.echatsdk.imagebrowserlibrary.listeners.OnPageChangeListener;
import com.landaria.echatsdk.imagebrowserlibrary.model.ImageBrowserConfig;
import com.landaria.echatsdk.imagebrowserlibrary.model.ImageModel;
import com.landaria.echatsdk.permissions.EPermissionHelper;
import com.landaria.echatsdk.permissions.EPermissions;
import com.landaria.echatsdk.permissions.OnPermissionCallback;
import com.landaria.echatsdk.utils.pub.imagebrowser.IBImageEngine;
import com.landaria.echatsdk.utils.pub.permission.RealPermissionInterceptor;

import java.io.File;
import java.util.ArrayList;

public class PreviewImageBridge extends BaseBridge {

    /**
     * Volatile because it is written from the IO task and from the task callbacks.
     */
    public volatile boolean previewing = false;

    public static final String PREVIEW_METHOD_NAME = "previewImage";

    public PreviewImageBridge(Activity activity, AgentWeb agentWeb) {
        super(activity, agentWeb);
    }

    @Override
    public int getSupportedModes() {
        return 2;
    }

    @Override
    public String handle(String data) {
        if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag("EChat_Bridge", "[DEBUG] PreviewImage: " + data);
        }

        try {
            // A parse failure is caught below and logged, so the page gets null either way.
            final ImageMessage message = ImageMessage.parseObject(data, ImageMessage.class);
            // A loader registered on EChatSDK takes over the whole preview; the built-in browser
            // below runs only when none is set.
            if (EChatSDK.getBrowserLoader() != null) {
                EChatSDK.getBrowserLoader().preview(getHostActivity(), message);
            }else{
                ThreadUtils.executeByIo(new ThreadUtils.Task<Object>() {
                    @Override
                    public Object doInBackground() throws Throwable {
                        showImages(message);
                        return null;
                    }

                    @Override
                    public void onSuccess(Object result) {

                    }

                    // Clearing the flag on cancel and on failure keeps a preview that never
                    // reached the end of showImages from blocking every later one.
                    @Override
                    public void onCancel() {
                        previewing = false;
                    }

                    @Override
                    public void onFail(Throwable t) {
                        LogUtils.eTag("EChat_Bridge", t);
                        previewing = false;
                    }
                });

            }
        } catch (Exception e) {
            LogUtils.eTag("EChat_Bridge", e);
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public final synchronized void showImages(ImageMessage message) {
        // A missing message or an empty URL list shows nothing and leaves the flag untouched.
        if (message == null || message.getUrls() == null || message.getUrls().size() == 0) {
            return;
        }

        // A preview already being built wins; this call returns without waiting or queueing.
        if(previewing){
            return;
        }
        previewing = true;

        // current is shifted down by one to give the browser position: e.g. 3 becomes 2, while 1,
        // 0 or a negative value all become 0.
        int start = message.getCurrent() - 1;
        if (start < 0) {
            start = 0;
        }
        message.setCurrent(start);

        ArrayList<ImageModel> imageModelList = new ArrayList<>();
        // Media repository used to look up cached file paths by identity key and to record images
        // it does not yet hold.
        CachingFileDataSource cachingFileDataSource = EChatCore.getInstance().getMediaRepository();
        for (ImageMessage.Image image : message.getUrls()) {
            ImageModel imageModel = new ImageModel();
            imageModel.setCurrentUrl(image.getBigImg());
            imageModel.setOriginUrl(image.getSourceImg());
            imageModel.setFileName(image.getFileName());
            imageModel.setIdentityKey(image.getIdentityKey());

            boolean fileExists = false;
            if (!TextUtils.isEmpty(image.getLocalFile()) && FileUtils.isFileExists(image.getLocalFile())) {
                fileExists = true;
            }

            //标记为原图时直接使用原图
            if (image.getIsOrignal() == 1) {
                // The source URL is used as is; local and cached copies are not consulted.
                imageModel.setCurrentUrl(image.getSourceImg());
                imageModel.setOriginImage(true);
            } else {
                // Otherwise the order is: an existing local file, then the repository's cached
                // file for the identity key, else the big image set above.
                if (fileExists) {
                    imageModel.setCurrentUrl(image.getLocalFile());
                    imageModel.setOriginImage(true);
                } else {
                    if (!TextUtils.isEmpty(image.getIdentityKey())) {
                        FileData fileData = cachingFileDataSource.load(image.getIdentityKey());
                        // A record whose file path is empty or not on disk leaves the big image in
                        // place and the record unchanged.
                        if (fileData != null) {
                            if (!TextUtils.isEmpty(fileData.getFilePath())) {
                                File file = new File(fileData.getFilePath());
                                if (file.exists()) {
                                    imageModel.setCurrentUrl(fileData.getFilePath());
                                    imageModel.setOriginImage(true);
                                }
                            }
                        } else {
                            // An unknown identity key gets a new record with the source URL and
                            // type 1; this call still shows the big image.
                            FileData newFileData = new FileData();
                            newFileData.setIdentityKey(image.getIdentityKey());
                            newFileData.setUrl(image.getSourceImg());
                            newFileData.setType(1);
                            cachingFileDataSource.insertFile(newFileData);
                        }
                    }
                }
            }

            // With no small image and no branch above having marked the model as original, the
            // source URL replaces the big image.
            if (TextUtils.isEmpty(image.getSmallImg()) && !imageModel.isOriginImage()) {
                imageModel.setCurrentUrl(image.getSourceImg());
                imageModel.setOriginImage(true);
            }

            imageModelList.add(imageModel);
        }

        // The browser is built from the models in message order; storage permission requests from
        // it are answered through EPermissions with the SDK's storage permission set and
        // interceptor.
        ImageBrowser.with(getHostActivity())
                .setRequestPermissionLoader(new IRequestPermission() {
                    @Override
                    public void request(Activity host, OnPermissionCallback onPermissionCallback, String... requestPermissions) {
                        EPermissions.with(host)
                                .permission(EPermissionHelper.getEChatStoragePermissions(getHostActivity()))
                                .interceptor(new RealPermissionInterceptor(getHostActivity()))
                                .request(onPermissionCallback);
                    }
                })
                .setIndicatorHide(true) //是否隐藏指示view
                .setUseEChatShadeView(true)//是否使用 sdk 自带的样式
                .setCurrentPosition(message.getCurrent())//本页加载的位置
                .setImageEngine(new IBImageEngine())//图片加载方式
                .setImageModelList(imageModelList)//数据源
                .setScreenOrientationType(getScreenOrientation())//指定预览页面的方向
                .setOnPageChangeListener(new OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int pos) {
                        LogUtils.iTag("EChat_Bridge", "onPageSelected:" + pos);
                    }
                })
                .setFullScreenMode(true)
                .show();

        // Cleared right after show() returns; an exception before this point leaves it set until
        // onFail clears it.
        previewing = false;
    }

    /**
     * Maps the core screen type to an orientation: 1 gives portrait, -1 and 4 give all
     * orientations, and any other value, e.g. 0 or 2, gives landscape; the initial default is
     * overwritten on every path.
     */
    public final ImageBrowserConfig.ScreenOrientationType getScreenOrientation() {
        ImageBrowserConfig.ScreenOrientationType screenOrientationType = ImageBrowserConfig.ScreenOrientationType.Screenorientation_All; //默认
        int type = EChatCore.getInstance().getScreenType();
        if (type == 1) {
            screenOrientationType = ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait;
        } else if (type == -1 || type == 4) {
            screenOrientationType = ImageBrowserConfig.ScreenOrientationType.Screenorientation_All;
        } else {
            screenOrientationType = ImageBrowserConfig.ScreenOrientationType.Screenorientation_Landscape;
        }
        return screenOrientationType;
    }

    public final Activity getHostActivity() {
        return getActivity();
    }
}
