/*
 * Serves the web page's uploadMedia request by validating its JSON, recording the work-order token
 * and choosing a camera or gallery flow after runtime permission checks. Camera, gallery and
 * picker results come back through onActivityResult, which sends each result to a handler keyed by
 * request code. Each handler checks files with EChatUtils and sends videos directly. Images are
 * either sent as picked or compressed first. Each accepted file becomes a local message and a
 * stored ChatMessage on an IO thread, then the page receives a prepareUpload call and the upload
 * service is started. The handlingRequest flag and the isOrder flag are shared across these steps:
 * the first blocks overlapping requests until resetPending runs, the second marks messages as
 * work-order or chat.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.echat.matisse.Matisse;
import com.echat.matisse.MimeType;
import com.echat.matisse.internal.entity.CaptureStrategy;
import com.landaria.echatsdk.R;
import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.landaria.echatsdk.core.utils.EChatMediaUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.PathUtils;
import com.landaria.echatsdk.core.utils.RomUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.core.utils.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.landaria.echatsdk.core.utils.luban.Luban;
import com.landaria.echatsdk.datalib.entity.ChatMessage;
import com.landaria.echatsdk.logs.LogManager;
import com.landaria.echatsdk.logs.db.LogAction;
import com.landaria.echatsdk.logs.pub.LogContent;
import com.landaria.echatsdk.model.WorkOrderToken;
import com.landaria.echatsdk.model.local.ImageLocalMsg;
import com.landaria.echatsdk.model.local.VideoLocalMsg;
import com.landaria.echatsdk.permissions.EPermissionHelper;
import com.landaria.echatsdk.permissions.EPermissions;
import com.landaria.echatsdk.permissions.OnPermissionCallback;
import com.landaria.echatsdk.service.EChatUploadService;
import com.landaria.echatsdk.ui.camera.CameraActivity;
import com.landaria.echatsdk.utils.pub.EChatCustoms;
import com.landaria.echatsdk.utils.pub.PickerCase;
import com.landaria.echatsdk.utils.pub.matisse.GeneralImageEngine;
import com.landaria.echatsdk.utils.pub.matisse.GifSizeFilter;
import com.landaria.echatsdk.utils.pub.permission.RealPermissionInterceptor;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 工单上传/聊天发送图片视频的功能
 */
public class UploadMediaHandler extends BaseBridge {
    /**
     * Name placed in errorFunctionName of each error callback built by
     * sendErrorCallbackWithReason, so the page can tell which bridge function failed.
     */
    public static final String FUNCTION_UPLOAD_MEDIA = "uploadMedia";
    public static final String HUAWEI_GALLERY_PACKAGE = "com.android.gallery3d";
    /**
     * Picker type stored by the two-argument constructor; pickerType only holds whichever value
     * the caller passed.
     */
    public static final int DEFAULT_TYPE = 1;
    public static final int TYPE_SECONDARY = 2;
    /**
     * Set by handle when a request is accepted and cleared by resetPending; while it is true
     * further handle calls return at once, so only one pick or capture runs at a time.
     */
    public boolean handlingRequest = false;
    /**
     * True when the latest request carried a token or nonce; it selects the "order" or "chat" log
     * label, is copied into each local message, and makes stored messages use show 0 instead of 1.
     */
    public boolean isOrder = false;
    public final int pickerType;
    /**
     * Target file of a system camera capture, set in openSystemCamera and read by
     * handleSystemCameraResult, which clears it after the image is queued for sending.
     */
    public String cameraImagePath;
    /**
     * Single progress dialog shared by showLoadingDialog and dismissLoading; both touch it only on
     * the main thread, and dismissLoading sets it back to null so the next show builds a new one.
     */
    public ProgressDialog loadingDialog;

    /**
     * Uses DEFAULT_TYPE as the picker type.
     */
    public UploadMediaHandler(Activity activity, AgentWeb agentWeb) {
        this(activity, agentWeb, DEFAULT_TYPE);
    }

    public UploadMediaHandler(Activity activity, AgentWeb agentWeb, int pickerType) {
        super(activity, agentWeb);
        this.pickerType = pickerType;
    }

    /**
     * Note: 打开相机
     */
    public final void openCamera() {
        // On API 21 and above the in-app CameraActivity is used; below that a customization flag
        // chooses between it and the system capture intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            openWxCamera();
        } else if (EChatCustoms.isLowVersionEChatCamera()) {
            openWxCamera();
        } else {
            openSystemCamera();
        }
    }

    /**
     * Note: 打开系统相机
     */
    public final void openSystemCamera() {
        // Nothing is launched and no callback is sent when no installed activity can handle the
        // capture intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Status 0 aborts with a processing error and the reason text; status 2 together with
            // declared write permission sends the photo to the external app DCIM folder, and every
            // other case uses a DCIM folder inside the internal files path.
            int status = EChatMediaUtils.getStorageSpaceEnoughPath(getActivity());
            if (status == 0) {
                sendErrorCallbackWithReason(1, "空间不足");
                return;
            }
            if (EChatCore.getInstance().isStorageWriteDeclared() && status == 2) {
                // The millisecond timestamp in the name keeps successive captures from overwriting
                // each other.
                cameraImagePath = PathUtils.getExternalAppDcimPath() + File.separator + "DCIM_" + System.currentTimeMillis() + ".jpg";
            } else {
                cameraImagePath = PathUtils.getInternalAppFilesPath() + File.separator + "DCIM" + File.separator + "DCIM_" + System.currentTimeMillis() + ".jpg";
            }
            // The camera app writes the full-size image to this file Uri, so the result handler
            // sends cameraImagePath rather than reading the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
            LogManager.getInstance().collectLog(LogAction.CAMERA, new LogContent("openCamera", isOrder ? "order" : "chat", "system camera"));
            getActivity().startActivityForResult(intent, EChatConstants.REQUEST_CODE_FROM_SYSTEM_CAMERA);
        }
    }

    /**
     * Note: 打开微信相机
     */
    public final void openWxCamera() {
        final Intent intent = new Intent(getActivity(), CameraActivity.class);
        // The upload size limit from UploadConfig is passed to CameraActivity as extra_size; a
        // configured value of 0 falls back to 5 * 1024 * 1024 = 5242880 bytes.
        long cameraFileSize = UploadConfig.InstanceHolder.getInstance().getFileSize();

        //默认读取5M
        if (cameraFileSize == 0) {
            cameraFileSize = 5 * 1024 * 1024;
        }
        intent.putExtra("extra_size", cameraFileSize);
        LogManager.getInstance().collectLog(LogAction.CAMERA, new LogContent("openCamera", isOrder ? "order" : "chat", "wx camera"));
        getActivity().startActivityForResult(intent, EChatConstants.REQUEST_CODE_FROM_WX_CAMERA);
    }

    /**
     * Note: 使用华为图库
     */
    public final void pickHuaweiGallery(PackageManager packageManager) {
        // Querying with flags 0 lists every activity that can pick from the external images
        // collection; only the one in HUAWEI_GALLERY_PACKAGE is used, and when it is absent the
        // method logs and returns without launching anything.
        Intent pickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(pickerIntent, 0);
        String classNameForPick = null;
        for (ResolveInfo info : resolveInfoList) {
            if (HUAWEI_GALLERY_PACKAGE.equals(info.activityInfo.packageName)) {
                classNameForPick = info.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(classNameForPick)) {
            LogUtils.eTag("EChat_Bridge", "This HUAWEI device is not any pick software");
            return;
        }

        // Setting both component and package sends the intent straight to that gallery without a
        // chooser; the combined type asks for videos and images, and the result returns under
        // REQUEST_CODE_FROM_SYSTEM_MEDIA_PICKER.
        pickerIntent.setComponent(new ComponentName(HUAWEI_GALLERY_PACKAGE, classNameForPick));
        pickerIntent.setPackage(HUAWEI_GALLERY_PACKAGE);
        pickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        pickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pickerIntent.setType("video/*;image/*");
        getActivity().startActivityForResult(pickerIntent, EChatConstants.REQUEST_CODE_FROM_SYSTEM_MEDIA_PICKER);
        LogManager.getInstance().collectLog(LogAction.MEDIA_PICKER, new LogContent("openMediaPicker", isOrder ? "order" : "chat", "huawei picker"));
    }

    /**
     * Note: 使用matisse图片选择器
     */
    public final void openMatisse(final Activity activity, int maxNum) {
        // A maxNum of 0 or less is replaced by 9, the same default handle uses when the request
        // omits maxNum.
        if (maxNum <= 0) {
            maxNum = 9;
        }
        // Matisse is set to all mime types, the upload size limit with a MaxFileSizeListener
        // toast, up to maxNum images but a single video, with built-in capture turned off and the
        // original-image option shown; the result returns under REQUEST_CODE_FROM_MATISSE.
        Matisse.from(activity)
                .choose(MimeType.ofAll(), true)
                .theme(R.style.Matisse_EChat)
                .capture(false) //强制禁用调用系统相机
                .captureStrategy(
                        new CaptureStrategy(true, activity.getPackageName() + ".EChatProvider"))
                .countable(false)
                .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                .gridExpectedSize(
                        getActivity().getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .thumbnailScale(0.85f)
                .restrictOrientation(EChatCore.getInstance().getOrientation())
                .originalEnable(true)//强制启用原图按钮
                .autoHideToolbarOnSingleTap(true)
                .imageEngine(new GeneralImageEngine())
                .maxFileSize(UploadConfig.InstanceHolder.getInstance().getFileSize())
                .setOnMaxFileSizeListener(new MaxFileSizeListener(this))
                .maxSelectablePerMediaType(maxNum,
                        1)
                .forResult(EChatConstants.REQUEST_CODE_FROM_MATISSE);
        LogManager.getInstance().collectLog(LogAction.MEDIA_PICKER, new LogContent("openMediaPicker", isOrder ? "order" : "chat", "matisse picker"));
    }

    /**
     * Note: 使用系统图片选择器
     */
    public final void openSystemPicker(final Activity activity) {
        // Delegates to PickerCase with REQUEST_CODE_FROM_SYSTEM_PICKER, the code that
        // onActivityResult routes to handleSystemPickerResult.
        PickerCase.getContent(activity, false, EChatConstants.REQUEST_CODE_FROM_SYSTEM_PICKER);
        LogManager.getInstance().collectLog(LogAction.MEDIA_PICKER, new LogContent("openMediaPicker", isOrder ? "order" : "chat", "system picker"));
    }

    /**
     * Note: 请求回复异常，无理由
     *
     * @param errorType 0参数异常，1处理异常
     */
    public final void sendErrorCallback(int errorType) {
        // Sends the error with an empty reason string.
        sendErrorCallbackWithReason(errorType, "");
    }

    /**
     * Note: 请求回复异常
     *
     * @param errorType 0参数异常，1处理异常
     * @param reason    具体错误原因
     */
    public final void sendErrorCallbackWithReason(int errorType, String reason) {
        // Builds {functionName: "errorCallback", value: {errorFunctionName, type, reason}} and
        // passes its text to the page's callEchatJs; for example sendErrorCallback(0) yields value
        // {errorFunctionName: "uploadMedia", type: 0, reason: ""}.
        try {
            final JSONObject json = new JSONObject();
            final JSONObject value = new JSONObject();

            value.putOpt("errorFunctionName", FUNCTION_UPLOAD_MEDIA);
            value.putOpt("type", errorType);
            value.putOpt("reason", reason);

            json.putOpt("functionName", "errorCallback");
            json.putOpt("value", value);

            // The JavaScript call is posted to the UI thread because this method is also reached
            // from worker-thread callbacks such as onFail.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    agentWeb.getJsAccessEntrace().quickCallJs("callEchatJs", json.toString());
                }
            });
        } catch (JSONException e) {
            LogUtils.eTag("EChat_Bridge", e);
        }
    }

    @Override
    public String handle(String msg) {
        if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag("EChat_Bridge", "[DEBUG] UploadMedia: " + msg);
        }
        // A missing activity is answered with a processing error before the busy flag is touched,
        // so later requests are not blocked.
        if (getActivity() == null) {
            sendErrorCallback(1);
            return null;
        }
        // A request arriving while another is in progress is dropped silently, with no error
        // callback to the page.
        if (handlingRequest) {
            return null;
        }
        handlingRequest = true;

        // Parsing once with JSONObject only validates the text; on failure the busy flag is
        // cleared and a parameter error (type 0) is sent.
        try {
            new JSONObject(msg);
        } catch (JSONException e) {
            LogUtils.eTag("EChat_Bridge", "UploadMedia parse error json!");
            resetPending();
            sendErrorCallback(0);
            return null;
        }

        // maxNum defaults to 9 when the key is absent, and a missing token or nonce reads as an
        // empty string.
        final JSONObject root = JsonUtils.fromJson(msg);
        String type = root.optString("type");
        int maxNum = root.optInt("maxNum", 9);
        String token = root.optString("token");
        String nonce = root.optString("nonce");

        // The token pair is stored on every request, even an empty one, and startUploadService
        // later reads it for uploads made outside the chat process.
        EChatCore.getInstance().setWorkOrderToken(new WorkOrderToken(token, nonce));

        // Example: token "" and nonce "" give isOrder false (chat); a non-empty token or a
        // non-empty nonce gives true (work order).
        isOrder = !(TextUtils.isEmpty(token) && TextUtils.isEmpty(nonce));

        // Only "camera" and "gallery" are accepted; any other type clears the busy flag and
        // reports a parameter error.
        if (!("camera".equals(type) || "gallery".equals(type))) {
            resetPending();
            sendErrorCallback(0);
            return null;
        }
        requestMedia(type, maxNum, isOrder);

        // Every path returns null; results reach the page through JavaScript calls instead of this
        // return value.
        return null;
    }

    @Override
    public int getSupportedModes() {
        return 8;
    }

    /**
     * Three outcomes of requestStoragePermission: onGranted when access is available, onDenied
     * when storage read access is not declared so no runtime request is made, and onRejected when
     * the runtime request is denied.
     */
    public interface StoragePermissionListener {
        void onGranted();

        void onDenied();

        void onRejected();
    }

    /**
     * 获取存储权限
     */
    public final void requestStoragePermission(final Activity activity, StoragePermissionListener p) {
        // Below API 19 no runtime request is made and access is treated as granted.
        ObjectUtils.requireNonNull(p);
        if (Build.VERSION.SDK_INT < 19) {
            p.onGranted();
            return;
        } else {
            if (!EChatCore.getInstance().isStorageReadDeclared()) {
                p.onDenied();
                return;
            }
            // Which storage permissions are requested depends on whether write access is declared.
            final String[] permissions = EPermissionHelper.getEChatStoragePermissions(activity, EChatCore.getInstance().isStorageWriteDeclared());
            EPermissions.with(activity)
                    .permission(permissions)
                    .interceptor(new RealPermissionInterceptor(getActivity()))
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                            // A partial grant reaches neither listener method from this callback.
                            if (allGranted) {
                                p.onGranted();
                            }
                        }

                        @Override
                        public void onDenied(@NonNull List<String> permissions, boolean neverAsk) {
                            p.onRejected();
                        }
                    });
        }
    }

    /**
     * True only on Huawei or Harmony ROMs whose version starts with the dot-separated part "10";
     * for example "10.1.0" gives true and "9.1.0" gives false.
     */
    public final boolean isHuawei10() {
        if (RomUtils.isHuawei() || RomUtils.isHarmony()) {
            final String[] versions = RomUtils.getRomInfo().getVersion().split("\\.");
            if (versions.length > 0) {
                return "10".equals(versions[0]);
            }
        }
        return false;
    }

    public void requestMedia(String type, int maxNum, boolean isOrder) {

        final Activity activity = getActivity();

        // Gallery flow: with access, Huawei or Harmony 10 devices get the system gallery and all
        // others Matisse, while undeclared read access falls back to the system content picker;
        // each outcome clears the busy flag right after launching, so it does not wait for the
        // picker result.
        if ("gallery".equals(type)) {
            //判断权限问题
            this.requestStoragePermission(activity, new StoragePermissionListener() {
                @Override
                public void onGranted() {
                    if (isHuawei10()) {
                        LogUtils.iTag("EChat_Bridge", "UploadMedia: have permission to HUAWEI Pick App");
                        pickHuaweiGallery(getActivity().getPackageManager());
                    } else {
                        LogUtils.iTag("EChat_Bridge", "UploadMedia: have permission to internal picker");
                        openMatisse(getActivity(), maxNum);
                    }
                    resetPending();
                }

                @Override
                public void onDenied() {
                    LogUtils.iTag("EChat_Bridge", "UploadMedia: no permission to system picker");
                    openSystemPicker(getActivity());
                    resetPending();
                }

                @Override
                public void onRejected() {
                    resetPending();
                }
            });
        } else if ("camera".equals(type)) {
            //判断权限问题
            final String[] permissions = EPermissionHelper.getEChatCameraPermissions(activity);
            // Camera flow: after a full grant the busy flag stays set until onActivityResult
            // clears it when the camera returns, and a denial clears it at once.
            EPermissions.with(activity)
                    .permission(permissions)
                    .interceptor(new RealPermissionInterceptor(getActivity()))
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                            if (allGranted) {
                                openCamera();
                            }
                        }

                        @Override
                        public void onDenied(@NonNull List<String> permissions, boolean neverAsk) {
                            resetPending();
                        }
                    });
        }
    }

    /**
     * Clears the busy flag so handle accepts the next request.
     */
    public final void resetPending() {
        handlingRequest = false;
    }

    /**
     * Routes each result to the handler matching its request code, then clears the busy flag for
     * every request code, including ones this class did not start.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EChatConstants.REQUEST_CODE_FROM_SYSTEM_MEDIA_PICKER) {
            handleHuaweiPickerResult(requestCode, resultCode, data);
        } else if (requestCode == EChatConstants.REQUEST_CODE_FROM_MATISSE) {
            handleMatisseResult(requestCode, resultCode, data);
        } else if (requestCode == EChatConstants.REQUEST_CODE_FROM_SYSTEM_PICKER) {
            handleSystemPickerResult(requestCode, resultCode, data);
        } else if (requestCode == EChatConstants.REQUEST_CODE_FROM_WX_CAMERA) {
            handleWxCameraResult(requestCode, resultCode, data);
        } else if (requestCode == EChatConstants.REQUEST_CODE_FROM_SYSTEM_CAMERA) {
            handleSystemCameraResult(requestCode, resultCode, data);
        }
        resetPending();
    }

    public final void handleSystemCameraResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK sends the capture, and the data intent is not read because the camera
        // wrote straight to cameraImagePath.
        if (resultCode == Activity.RESULT_OK) {
            LogManager.getInstance().collectLog(LogAction.CAMERA, new LogContent("sendCamera", isOrder ? "order" : "chat", "system camera"));
            sendImagePath(cameraImagePath);
            // The path is cleared after the message is queued so it is not carried over to the
            // next capture.
            cameraImagePath = null;
        } else {
            LogManager.getInstance().collectLog(LogAction.CAMERA, new LogContent("cancelCamera", isOrder ? "order" : "chat", "system camera"));
        }
    }

    /**
     * A cancel is only logged and missing data ends the method; result code 101 leads to an image
     * send and 102 to a video send.
     */
    public final void handleWxCameraResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            LogManager.getInstance().collectLog(LogAction.CAMERA, new LogContent("cancelCamera", isOrder ? "order" : "chat", "wx camera"));
        }
        if (null == data) {
            EChatCoreUtils.log("EChat_Bridge", "no data in wx camera", true);
            return;
        }
        if (101 == resultCode) {
            // The path goes out as a Uri when EChatCoreUtils.isContent accepts it, otherwise as a
            // file path; an empty path sends nothing but is still logged as sent.
            final String picturePath = CameraActivity.getResultPath(data);
            if (!TextUtils.isEmpty(picturePath)) {
                if (EChatCoreUtils.isContent(picturePath)) {
                    sendImageUri(Uri.parse(picturePath));
                } else {
                    sendImagePath(picturePath);
                }
            }
            LogManager.getInstance().collectLog(LogAction.CAMERA, new LogContent("sendCamera", isOrder ? "order" : "chat", "wx camera"));
        } else if (102 == resultCode) {
            // The video location comes from extra_result_video_path and the thumbnail from the
            // common result path.
            String thumbnailPath = CameraActivity.getResultPath(data);
            String videoPath = data.getStringExtra("extra_result_video_path");
            {
                // When isContent accepts either string the video is checked and sent as a Uri,
                // otherwise it is checked by file length and sent by path; files that fail the
                // check get a toast describing the result instead of being sent.
                if (EChatCoreUtils.isContent(thumbnailPath) || EChatCoreUtils.isContent(videoPath)) {
                    final Uri uri = Uri.parse(videoPath);
                    int checkResult = EChatUtils.checkUriFile(getActivity(), uri);
                    if (EChatUtils.FileCheckResult.isLegal(checkResult)) {
                        LogManager.getInstance().collectLog(LogAction.CAMERA, new LogContent("sendCamera", isOrder ? "order" : "chat", "wx camera"));
                        sendVideoUri(uri, thumbnailPath);
                    } else {
                        ToastUtils.showShort(EChatUtils.FileCheckResult.describe(checkResult));
                    }
                } else {
                    int checkResult = EChatUtils.checkFileStatus(FileUtils.getFileLength(videoPath), videoPath);
                    if (EChatUtils.FileCheckResult.isLegal(checkResult)) {
                        LogManager.getInstance().collectLog(LogAction.CAMERA, new LogContent("sendCamera", isOrder ? "order" : "chat", "wx camera"));
                        sendVideoPath(videoPath, thumbnailPath);
                    } else {
                        ToastUtils.showShort(EChatUtils.FileCheckResult.describe(checkResult));
                    }
                }
            }
        }
    }

    public final void handleMatisseResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && data != null) {

            // Video mode is decided from the first selected item alone, by testing it against each
            // video mime type; an exception during the test is logged and leaves image mode.
            boolean videoMode = false;
            List<Uri> uriList = Matisse.obtainResult(data);
            Set<MimeType> mimeTypeList = MimeType.ofVideo();
            try {
                if (uriList != null && !uriList.isEmpty()) {
                    for (MimeType mimeType : mimeTypeList) {
                        if (mimeType.checkType(getActivity().getContentResolver(), uriList.get(0))) {
                            videoMode = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.eTag("EChat_Bridge", e);
            }
            if (videoMode) {
                //视频选择
                if (Build.VERSION.SDK_INT < 29) {
                    final String path = Matisse.obtainPathResult(data).get(0);
                    int checkResult = EChatUtils.checkFileStatus(FileUtils.getFileLength(path), path);
                    if (EChatUtils.FileCheckResult.isLegal(checkResult)) {
                        sendVideoPath(path, EChatCoreUtils.createThumbnailFromVideo(path));
                    } else {
                        ToastUtils.showShort(EChatUtils.FileCheckResult.describe(checkResult));
                    }
                } else {
                    final Uri uri = Matisse.obtainResult(data).get(0);
                    int checkResult = EChatUtils.checkUriFile(getActivity(), uri);
                    if (EChatUtils.FileCheckResult.isLegal(checkResult)) {
                        sendVideoUri(uri, EChatCoreUtils.createThumbnailFromVideo(getActivity(), uri));
                    } else {
                        ToastUtils.showShort(EChatUtils.FileCheckResult.describe(checkResult));
                    }
                }

            } else {
                // With the original option on, each legal image is sent at once and each illegal
                // one gets a toast; with it off, illegal items are removed and the remainder is
                // compressed in one batch. Example: three picks with one too large and original
                // off gives two compressed sends and no toast for the third.
                boolean isOriginal = Matisse.obtainOriginalState(data);
                if (Build.VERSION.SDK_INT < 29) {
                    List<String> pathList = Matisse.obtainPathResult(data);
                    if (pathList != null && pathList.size() > 0) {
                        // Removing through the iterator keeps the loop valid while the list
                        // shrinks, which a direct list removal inside a for-each would not.
                        Iterator<String> iterator = pathList.iterator();
                        while (iterator.hasNext()) {
                            String path = iterator.next();
                            int checkResult = EChatUtils.checkFileStatus(FileUtils.getFileLength(path), path);
                            if (EChatUtils.FileCheckResult.isLegal(checkResult)) {
                                if (isOriginal) {
                                    if (EChatCoreUtils.isContent(path)) {
                                        sendImageUri(Uri.parse(path));
                                    } else {
                                        sendImagePath(path);
                                    }
                                }
                            } else {
                                if (isOriginal) {
                                    ToastUtils.showShort(EChatUtils.FileCheckResult.describe(checkResult));
                                } else {
                                    iterator.remove();
                                }

                            }
                        }
                        if (!isOriginal) {
                            compressImages(pathList);
                        }
                    }
                } else {
                    List<Uri> pathList = Matisse.obtainResult(data);
                    if (pathList != null && pathList.size() > 0) {
                        Iterator<Uri> iterator = pathList.iterator();
                        while (iterator.hasNext()) {
                            Uri uri = iterator.next();
                            int checkResult = EChatUtils.checkUriFile(getActivity(), uri);
                            if (EChatUtils.FileCheckResult.isLegal(checkResult)) {
                                if (isOriginal) {
                                    sendImageUri(uri);
                                }
                            } else {
                                if (isOriginal) {
                                    ToastUtils.showShort(EChatUtils.FileCheckResult.describe(checkResult));
                                } else {
                                    iterator.remove();
                                }

                            }
                        }
                        if (!isOriginal) {
                            compressImages(pathList);
                        }
                    }
                }
            }
        } else {
            // A cancel or empty result is only logged.
            LogUtils.dTag("EChat_Bridge", "UploadMedia: no data in Matisse channel");
        }
    }

    public final void handleSystemPickerResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            final Uri uri = data.getData();
            // The item is treated as a video when its Uri text contains "video"; legal videos are
            // sent with a generated thumbnail and legal images are compressed first.
            boolean isVideo = uri.toString().contains("video");
            int checkResult = EChatUtils.checkUriFile(getActivity(), uri);
            if (EChatUtils.FileCheckResult.isLegal(checkResult)) {
                if (isVideo) {
                    sendVideoUri(uri, EChatCoreUtils.createThumbnailFromVideo(getActivity(), uri));
                } else {
                    compressImages(Arrays.asList(uri));
                }
            } else {
                // Files that fail the check get a toast, and the send log entry below is written
                // whether or not anything was sent.
                ToastUtils.showShort(EChatUtils.FileCheckResult.describe(checkResult));
            }
            LogManager.getInstance().collectLog(LogAction.MEDIA_PICKER, new LogContent("sendMediaPicker", isOrder ? "order" : "chat", "system picker"));
        } else {
            LogManager.getInstance().collectLog(LogAction.MEDIA_PICKER, new LogContent("cancelMediaPicker", isOrder ? "order" : "chat", "system picker"));
        }
    }

    public final void handleHuaweiPickerResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            final Uri uri = data.getData();
            if (DebugFlags.isDebugEnabled()) {
                LogUtils.iTag("EChat_Bridge", "[DEBUG] UploadMedia:", data, uri);
            }
            // Same rule as the system picker: the Uri text decides video or image, legal videos go
            // out with a thumbnail, legal images go through compression, and the send log entry is
            // written even when the check fails.
            if (uri.toString().contains("video")) {
                int checkResult = EChatUtils.checkUriFile(getActivity(), uri);
                if (EChatUtils.FileCheckResult.isLegal(checkResult)) {
                    sendVideoUri(uri, EChatCoreUtils.createThumbnailFromVideo(getActivity(), uri));
                } else {
                    ToastUtils.showShort(EChatUtils.FileCheckResult.describe(checkResult));
                }
            } else {
                int checkResult = EChatUtils.checkUriFile(getActivity(), uri);
                if (EChatUtils.FileCheckResult.isLegal(checkResult)) {
                    compressImages(Arrays.asList(uri));
                } else {
                    ToastUtils.showShort(EChatUtils.FileCheckResult.describe(checkResult));
                }
            }
            LogManager.getInstance().collectLog(LogAction.MEDIA_PICKER, new LogContent("sendMediaPicker", isOrder ? "order" : "chat", "huawei picker"));
        } else {
            LogManager.getInstance().collectLog(LogAction.MEDIA_PICKER, new LogContent("cancelMediaPicker", isOrder ? "order" : "chat", "huawei picker"));
            LogUtils.iTag("EChat_Bridge", "no data in huawei channel");
        }
    }

    /**
     * T is whatever the callers pass, String paths or Uris, and Luban returns Uri or File items
     * accordingly.
     */
    public final <T> void compressImages(List<T> list) {
        LogUtils.iTag("EChat_Bridge", "UploadMedia: compress image");
        // The dialog is non-cancelable and shown before the work starts; onSuccess, onCancel and
        // onFail each dismiss it.
        showLoadingDialog(getActivity(), "正在处理", false);
        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
            @Override
            public String doInBackground() throws Throwable {
                String path = EChatCoreUtils.getUploadFilePath();
                // Luban compresses into the upload folder with an ignore threshold of 2048; each
                // result is sent by type, a Uri as a Uri message and a File as a path message, and
                // any other type is only logged.
                List<?> result = Luban.with(getActivity())
                        .load(list)
                        .setTargetDir(path)
                        .ignoreBy(2048)
                        .get();
                for (Object resultItem : result) {
                    if (resultItem instanceof Uri) {
                        sendImageUri((Uri) resultItem);
                    } else if (resultItem instanceof File) {
                        sendImagePath(((File) resultItem).getAbsolutePath());
                    } else {
                        LogUtils.wTag("EChat_Bridge", "UploadMedia: compress image result class:" + resultItem.getClass());
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.iTag("EChat_Bridge", "UploadMedia: compress image end");
                dismissLoading(getActivity());
            }

            @Override
            public void onCancel() {
                dismissLoading(getActivity());
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.eTag("EChat_Bridge", t);
                dismissLoading(getActivity());
            }
        });

    }

    public final void sendVideoPath(String videoPath, String thumbnail) {
        // The host activity must implement ConversationInfo, or this cast throws on the calling
        // thread.
        final long companyId = ((ConversationInfo) getActivity()).getCompanyId();
        // File and video names both come from the path's last segment; an empty thumbnail leaves
        // the thumbnail fields unset.
        VideoLocalMsg videoLocalMsg = new VideoLocalMsg();

        if (!TextUtils.isEmpty(thumbnail)) {
            videoLocalMsg.setLocalThumbnailName(new File(thumbnail).getName());
            videoLocalMsg.setLocalThumbnailPath(thumbnail);
        }
        videoLocalMsg.setFileName(new File(videoPath).getName());
        videoLocalMsg.setLocalVideoName(new File(videoPath).getName());
        videoLocalMsg.setLocalVideoPath(videoPath);
        videoLocalMsg.setMsgType(1);
        videoLocalMsg.setSendStatus(2);
        videoLocalMsg.setVisitorId(EChatCore.getInstance().getVisitorId());
        // The long company id is narrowed with intValue, so an id outside the int range wraps.
        videoLocalMsg.setCompanyId(new Long(companyId).intValue());
        videoLocalMsg.setOrder(isOrder);
        // otherProcess is true outside the chat process; startUploadService uses the same test to
        // decide whether to add the echat id and token extras.
        videoLocalMsg.setOtherProcess(!EChatCoreUtils.isChatProcess());

        sendVideoMessage(videoLocalMsg, companyId);
    }

    /**
     * Same as sendVideoPath except that both names come from querying the Uri and the Uri string
     * is stored as the local video path.
     */
    public final void sendVideoUri(Uri videoUri, String thumbnail) {
        final long companyId = ((ConversationInfo) getActivity()).getCompanyId();
        VideoLocalMsg videoLocalMsg = new VideoLocalMsg();
        if (!TextUtils.isEmpty(thumbnail)) {
            videoLocalMsg.setLocalThumbnailName(new File(thumbnail).getName());
            videoLocalMsg.setLocalThumbnailPath(thumbnail);
        }
        videoLocalMsg.setFileName(EChatCoreUtils.queryUriFileName(getActivity(), videoUri));
        videoLocalMsg.setLocalVideoName(EChatCoreUtils.queryUriFileName(getActivity(), videoUri));
        videoLocalMsg.setLocalVideoPath(videoUri.toString());
        videoLocalMsg.setMsgType(1);
        videoLocalMsg.setSendStatus(2);
        videoLocalMsg.setVisitorId(EChatCore.getInstance().getVisitorId());
        videoLocalMsg.setCompanyId(new Long(companyId).intValue());
        videoLocalMsg.setOrder(isOrder);
        videoLocalMsg.setOtherProcess(!EChatCoreUtils.isChatProcess());

        sendVideoMessage(videoLocalMsg, companyId);
    }

    /**
     * Builds and saves a ChatMessage, reads back its echatId and queues the local message in
     * UploadConfig on an IO thread, then sends prepareUpload and starts the upload service; a
     * failure is reported to the page as a processing error.
     */
    public final void sendVideoMessage(VideoLocalMsg videoLocalMsg, final long companyId) {
        if (videoLocalMsg == null) {
            return;
        }
        Log.i("EChat_Bridge", "UploadMedia: 发送媒体文件 工单 -> " + videoLocalMsg.isOrder());
        ThreadUtils.executeByIo(new ThreadUtils.Task<ChatMessage>() {
            @Override
            public ChatMessage doInBackground() throws Throwable {
                ChatMessageRepository messageDao = EChatCore.getInstance().getMessageRepository();

                long createTime = 0;
                Long latestCreateTime = messageDao.getLatestCreateTime(videoLocalMsg.getVisitorId());
                // The new message reuses the visitor's latest create time when one above 0 exists,
                // otherwise the current time; a stored latest of null or 0 yields now.
                if (latestCreateTime == null || latestCreateTime <= 0) {
                    createTime = TimeUtils.getNowMills();
                } else {
                    createTime = latestCreateTime;
                }

                ChatMessage chatMessage = new ChatMessage();

                chatMessage.setCreateTime(createTime);
                chatMessage.updateTm();
                chatMessage.setVisitorId(videoLocalMsg.getVisitorId());
                chatMessage.setCompanyId(videoLocalMsg.getCompanyId());
                chatMessage.setClientFileId(videoLocalMsg.getClientFileId());
                chatMessage.setSendStatus(videoLocalMsg.getSendStatus());
                chatMessage.setIsForward(1);

                // Work-order messages are stored with show 0 and chat messages with show 1.
                if (isOrder) {
                    chatMessage.setShow(0);
                } else {
                    chatMessage.setShow(1);
                }
                chatMessage.setEt("162");
                chatMessage.setMt(null);
                chatMessage.setData((Map<String, Object>) GsonUtils.fromJson(videoLocalMsg.toJSONString(), GsonUtils.getMapType(String.class, Object.class)));

                // mid is the repository's latest mid for this visitor and company, narrowed to
                // int.
                chatMessage.setMid((int) messageDao.getLatestMid(chatMessage.getVisitorId(), Long.valueOf(chatMessage.getCompanyId().intValue())));
                messageDao.saveMessage(chatMessage);
                // The echatId is read back after saving by looking up the same client file id
                // copied into the message above; a null lookup result makes this line throw, which
                // reaches onFail.
                chatMessage.setEchatId(messageDao.getMessageByClientFileId(EChatCore.getInstance().getVisitorId(), Long.valueOf(companyId), videoLocalMsg.getClientFileId()).getEchatId());
                // Queuing comes after saving, so the page and the upload service are only told
                // about a message that is already stored and queued.
                UploadConfig.InstanceHolder.getInstance().enqueueMsg(videoLocalMsg);
                return chatMessage;
            }

            @Override
            public void onSuccess(ChatMessage result) {
                if (DebugFlags.isDebugEnabled()) {
                    Log.i("EChat_Bridge", "[DEBUG] 上传 转发H5数据: " + result);
                }
                HashMap<String, Object> jsMap = new HashMap<>();
                jsMap.put("functionName", "prepareUpload");
                jsMap.put("value", result);
                // prepareUpload carries the whole saved ChatMessage as Gson JSON, including the
                // echatId read back above.
                callJSFunction(GsonUtils.toJson(jsMap));
                startUploadService(result);
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.eTag("EChat_Bridge", new Object[]{
                        "SDK UploadMedia error, create media msg failed", t
                });
                sendErrorCallback(1);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Only the Uri string is stored as the local file; unlike sendImagePath, no file name is set
     * here.
     */
    public final void sendImageUri(@NonNull Uri pictureUri) {
        final ImageLocalMsg imageLocalMsg = new ImageLocalMsg();
        imageLocalMsg.setLocalFile(pictureUri.toString());
        imageLocalMsg.setOrder(isOrder);
        imageLocalMsg.setOtherProcess(!EChatCoreUtils.isChatProcess());

        sendImageMessage(imageLocalMsg);
    }

    /**
     * The file name is the path's last segment, so "/a/DCIM_1.jpg" gives "DCIM_1.jpg".
     */
    public final void sendImagePath(@NonNull String picturePath) {
        final ImageLocalMsg imageLocalMsg = new ImageLocalMsg();
        imageLocalMsg.setLocalFile(picturePath);
        imageLocalMsg.setFileName(new File(picturePath).getName());
        imageLocalMsg.setOrder(isOrder);
        imageLocalMsg.setOtherProcess(!EChatCoreUtils.isChatProcess());
        sendImageMessage(imageLocalMsg);
    }

    /**
     * Unlike the video flow, message type, status, visitor and company are filled in here on the
     * IO thread, and the latest create time is looked up for the current visitor id.
     */
    public final void sendImageMessage(final ImageLocalMsg imageLocalMsg) {
        if (imageLocalMsg == null) {
            return;
        }
        ThreadUtils.executeByIo(new ThreadUtils.Task<ChatMessage>() {
            @Override
            public ChatMessage doInBackground() throws Throwable {
                ChatMessageRepository messageDao = EChatCore.getInstance().getMessageRepository();

                long createTime = 0;
                Long latestCreateTime = messageDao.getLatestCreateTime(EChatCore.getInstance().getVisitorId());
                if (latestCreateTime == null || latestCreateTime <= 0) {
                    createTime = TimeUtils.getNowMills();
                } else {
                    createTime = latestCreateTime;
                }
                // The activity is cast to ConversationInfo on the worker thread, so a host without
                // it ends in onFail and an error callback rather than an exception on the caller.
                long companyId = ((ConversationInfo) getActivity()).getCompanyId();

                imageLocalMsg.setMsgType(1);
                imageLocalMsg.setSendStatus(2);
                imageLocalMsg.setVisitorId(EChatCore.getInstance().getVisitorId());
                imageLocalMsg.setCompanyId(new Long(companyId).intValue());

                ChatMessage chatMessage = new ChatMessage();

                chatMessage.setCreateTime(createTime);
                chatMessage.updateTm();
                chatMessage.setVisitorId(imageLocalMsg.getVisitorId());
                chatMessage.setCompanyId(imageLocalMsg.getCompanyId());
                chatMessage.setClientFileId(imageLocalMsg.getClientFileId());
                chatMessage.setSendStatus(2);
                chatMessage.setIsForward(1);

                if (isOrder) {
                    chatMessage.setShow(0);
                } else {
                    chatMessage.setShow(1);
                }
                chatMessage.setEt("161");
                chatMessage.setData((Map<String, Object>) GsonUtils.fromJson(imageLocalMsg.toJSONString(), GsonUtils.getMapType(String.class, Object.class)));

                chatMessage.setMid((int) messageDao.getLatestMid(chatMessage.getVisitorId(), Long.valueOf(chatMessage.getCompanyId().intValue())));
                messageDao.saveMessage(chatMessage);
                chatMessage.setEchatId(messageDao.getMessageByClientFileId(EChatCore.getInstance().getVisitorId(), Long.valueOf(companyId), imageLocalMsg.getClientFileId()).getEchatId());
                UploadConfig.InstanceHolder.getInstance().enqueueMsg(imageLocalMsg);
                return chatMessage;
            }

            @Override
            public void onSuccess(ChatMessage result) {
                if (DebugFlags.isDebugEnabled()) {
                    Log.i("EChat_Bridge", "[DEBUG] 上传 转发H5数据: " + result);
                }
                HashMap<String, Object> jsMap = new HashMap<>();
                jsMap.put("functionName", "prepareUpload");
                jsMap.put("value", result);
                callJSFunction(GsonUtils.toJson(jsMap));
                startUploadService(result);
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.eTag("EChat_Bridge", new Object[]{
                        "SDK UploadMedia error, create media msg failed", t
                });
                sendErrorCallback(1);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The service gets the saved echat id and the stored work-order token and nonce only outside
     * the chat process; inside it the intent carries no extras.
     */
    public final void startUploadService(ChatMessage chatMessage) {
        Intent intent = new Intent(getActivity(), EChatUploadService.class);
        if (!EChatCoreUtils.isChatProcess()) {
            intent.putExtra("extra_echat_id", chatMessage.getEchatId());
            intent.putExtra("extra_token", EChatCore.getInstance().getWorkOrderToken().token);
            intent.putExtra("extra_nonce", EChatCore.getInstance().getWorkOrderToken().nonce);
        }
        getActivity().startService(intent);
    }

    /**
     * Copies the Uri's content into a "test" folder under the external cache, or the internal
     * cache when no external path is reported, using a timestamped name, and shows a toast on
     * success.
     */
    @Deprecated
    public final void copyToInternalStorage(final Uri uri) {
        ThreadUtils.executeByIo(new ThreadUtils.Task<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                File cacheDir = null;
                if (!TextUtils.isEmpty(PathUtils.getExternalAppCachePath())) {
                    cacheDir = new File(PathUtils.getExternalAppCachePath(), "test");
                } else {
                    cacheDir = new File(PathUtils.getInternalAppCachePath(), "test");
                }
                String fileName = EChatCoreUtils.buildTimestampFileName("Test", EChatCoreUtils.queryUriFileName(getActivity(), uri));
                File file = new File(cacheDir, fileName);
                boolean res = FileIOUtils.writeFileFromIS(file, getActivity().getContentResolver().openInputStream(uri));
                return res;
            }

            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    ToastUtils.showShort("copy到内部存储成功");
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.eTag("EChat_Bridge", t);
            }
        });

    }

    /**
     * Resolves the string resource and shows a non-cancelable dialog.
     */
    public void showLoadingRes(final Activity activity, int stringResId) {
        showLoadingDialog(activity, activity.getString(stringResId), false);
    }

    /**
     * Shows a non-cancelable dialog with the given text.
     */
    public void showLoading(Activity activity, String message) {
        showLoadingDialog(activity, message, false);
    }

    public void showLoadingDialog(final Activity activity,
                                  final String message,
                                  final boolean cancelable) {
        // A dead activity is skipped; otherwise the existing dialog is reused with the new
        // message, or one is created on first use.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (isActivityDead(activity)) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(activity);
                }
                loadingDialog.setCancelable(cancelable);
                loadingDialog.setMessage(message);
                loadingDialog.show();
            }
        };
        // Runs directly on the main thread and posts otherwise, so callers on worker threads can
        // use it.
        if (ThreadUtils.isMainThread()) {
            runnable.run();
        } else {
            ThreadUtils.runOnUiThread(runnable);
        }
    }

    public boolean isActivityDead(Activity activity) {
        // isDestroyed exists only from API 17, so older versions rely on isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed() || activity.isFinishing();
        }
        return activity.isFinishing();
    }

    public void dismissLoading(final Activity activity) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Returns early when no dialog is showing or the activity is dead, which leaves
                // loadingDialog set; otherwise it dismisses the dialog and drops it.
                if (loadingDialog == null || !loadingDialog.isShowing() || isActivityDead(activity)) {
                    return;
                }
                loadingDialog.dismiss();
                loadingDialog.cancel();
                loadingDialog = null;
            }
        };
        if (ThreadUtils.isMainThread()) {
            runnable.run();
        } else {
            ThreadUtils.runOnUiThread(runnable);
        }
    }

    public boolean isLoadingShowing() {
        // False when no dialog has been created yet or the last one was dropped.
        if (loadingDialog == null) {
            return false;
        }
        return loadingDialog.isShowing();
    }
}
