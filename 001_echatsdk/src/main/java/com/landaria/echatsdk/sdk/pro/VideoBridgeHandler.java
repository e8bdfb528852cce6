/*
 * Handles the H5 "video" bridge call and the save-video flow. handle parses a VideoMessage,
 * requires a url or a local path, and dispatches on playMode. playVideo records the video in the
 * media repository on an IO thread, then on the UI thread either hands it to the SDK's player
 * loader or opens a Jzvd fullscreen player with this handler registered for long-click download. A
 * long click reaches onPreDownload, whose option dialog leads through VideoSaveOptionListener to
 * downloadAndSaveVideo. That method reuses a stored local copy or downloads the file, then passes
 * it to saveFile2Movies.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import com.landaria.echatsdk.R;
import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.core.base.dialog.ListFragmentDialog;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.landaria.echatsdk.datalib.entity.FileData;
import com.landaria.echatsdk.download.DownloadImpl;
import com.landaria.echatsdk.model.VideoMessage;
import com.landaria.echatsdk.ui.video.VideoPlayerActivity;
import com.landaria.echatsdk.utils.pub.EChatCustoms;
import com.landaria.echatsdk.utils.pub.media.CustomVideoPlayerStandard;
import com.landaria.echatsdk.utils.pub.media.JZCustomMediaSystem;
import com.landaria.echatsdk.utils.pub.media.JZMediaIjkplayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class VideoBridgeHandler extends BaseBridge implements CustomVideoPlayerStandard.OnLongClickDownloadCallback {

    public static final String VIDEO_NAME = "video";

    /**
     * Play the video inside the sdk
     */
    public static final int MODE_DOWNLOAD = 1;

    /**
     * Call a third-party video player if the user passes it
     */
    public static final int MODE_PLAYER = 2;

    /**
     * Fixed at construction; the two-argument constructor uses MODE_DOWNLOAD.
     */
    public final int playMode;

    public VideoBridgeHandler(Activity context, AgentWeb agentWeb) {
        super(context, agentWeb);
        playMode = MODE_DOWNLOAD;
    }

    /**
     * 视频处理
     *
     * @param playModel 播放模式
     */
    public VideoBridgeHandler(Activity context, AgentWeb agentWeb, int playModel) {
        super(context, agentWeb);
        playMode = playModel;
    }

    @Override
    public String handle(String data) {
        try {
            VideoMessage videoMessage = VideoMessage.parseObject(data);
            // A message with neither a url nor a local path gets an error callback and a failure
            // toast.
            if (TextUtils.isEmpty(videoMessage.getUrl()) && TextUtils.isEmpty(videoMessage.getLocalVideoPath())) {
                sendErrorCallback(0, "The url is null!");
                ToastUtils.showShort(R.string.echat_play_video_fail);
                return null;
            }

            int mode = playMode;

            // In MODE_DOWNLOAD, playVideo still prefers a registered player loader. In MODE_PLAYER
            // without a loader, playback falls back to VideoPlayerActivity. Any other mode value
            // does nothing.
            switch (mode) {
                case MODE_DOWNLOAD:
                    playVideo(videoMessage);
                    break;

                case MODE_PLAYER:
                    if (EChatSDK.getPlayerLoader() != null) {
                        EChatSDK.getPlayerLoader().playerVideo(getActivity(),
                                videoMessage.getTitle(), videoMessage.getUrl(), videoMessage.getLocalVideoPath(),
                                videoMessage.getFileName(), videoMessage.getDownloadUrl());
                    } else {
                        // Without a loader, this fallback gets the remote url, or the local path
                        // when a message has only that.
                        VideoPlayerActivity.start(getActivity(), TextUtils.isEmpty(videoMessage.getUrl())
                                ? videoMessage.getLocalVideoPath() : videoMessage.getUrl());
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Parse or dispatch exceptions are only logged, and the page receives no error
            // callback.
            LogUtils.eTag("EChat_Bridge", e);
        }

        return null;
    }

    @Override
    public int getSupportedModes() {
        return 4;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public String getErrorFunctionName() {
        return VIDEO_NAME;
    }

    public final void playVideo(final VideoMessage videoMessage) {
        // Returns without recording or playing when no activity is attached.
        if (getActivity() == null) return;
        final String url = videoMessage.getUrl();
        final String downloadUrl;
        // An empty downloadUrl falls back to the playback url. This value is what gets stored,
        // attached to the player and passed to the loader.
        if (TextUtils.isEmpty(videoMessage.getDownloadUrl())) {
            downloadUrl = videoMessage.getUrl();
        } else {
            downloadUrl = videoMessage.getDownloadUrl();
        }
        final String identityKey;
        // Without an identityKey, the MD5 hex of downloadUrl is used, so repeated plays of one url
        // share a media record.
        if (TextUtils.isEmpty(videoMessage.getIdentityKey())) {
            identityKey = EncryptUtils.encryptMD5ToString(downloadUrl);
        } else {
            identityKey = videoMessage.getIdentityKey();
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // A registered player loader takes over completely, even in MODE_DOWNLOAD, and its
                // exceptions are logged without a toast.
                if (EChatSDK.getPlayerLoader() != null) {
                    try {
                        EChatSDK.getPlayerLoader().playerVideo(getActivity(),
                                videoMessage.getTitle(), videoMessage.getUrl(), videoMessage.getLocalVideoPath(),
                                videoMessage.getFileName(), downloadUrl);
                    } catch (Exception e) {
                        LogUtils.eTag("EChat_Bridge", e);
                    }
                } else {
                    LogUtils.iTag("EChat_Bridge", "[Video] url -> " + url + "\ntitle -> " + videoMessage.getTitle());
                    // The media interface is static on Jzvd. It must be chosen before
                    // startFullscreen, and it applies to every player opened afterwards.
                    if (EChatCustoms.isIJKPlayer()) {
                        Jzvd.setMediaInterface(new JZMediaIjkplayer());
                    } else {
                        Jzvd.setMediaInterface(new JZCustomMediaSystem());
                    }
                    try {


                        JZDataSource jzDataSource;


                        // With no local path, the url is streamed. When a file name is known,
                        // identityKey, fileName and downloadUrl are attached in that order as the
                        // data source's objects.
                        if (TextUtils.isEmpty(videoMessage.getLocalVideoPath())) {

                            jzDataSource = new JZDataSource(url);
                            if (!TextUtils.isEmpty(videoMessage.getFileName())) {
                                jzDataSource.objects = new Object[]{identityKey, videoMessage.getFileName(), downloadUrl};
                            }
                        } else if (EChatCoreUtils.isContent(videoMessage.getLocalVideoPath())) {
                            String uriStr = videoMessage.getLocalVideoPath();
                            // A content URI is opened as a FileDescriptor for the IJK player,
                            // while the system player takes the URI string. Any other local path
                            // is used as it is.
                            if (EChatCustoms.isIJKPlayer()) {
                                FileDescriptor fd = EChatCoreUtils.getUri2Fd(getActivity(), Uri.parse(uriStr));
                                jzDataSource = new JZDataSource(fd);
                            } else {
                                jzDataSource = new JZDataSource(uriStr);
                            }
                        } else {
                            jzDataSource = new JZDataSource(videoMessage.getLocalVideoPath());
                        }

                        // Sets the static player orientation from the core's screen type before
                        // going fullscreen.
                        Jzvd.NORMAL_ORIENTATION = EChatCore.getInstance().getScreenType();


                        Jzvd.startFullscreen(getActivity(), CustomVideoPlayerStandard.class, jzDataSource);
                        // The fullscreen player is looked up by its view id after startFullscreen.
                        // The instanceof check also skips a missing view, in which case long-click
                        // saving is not wired up.
                        Jzvd player = getActivity().findViewById(R.id.jz_fullscreen_id);
                        if (player instanceof CustomVideoPlayerStandard) {
                            ((CustomVideoPlayerStandard) player).setDownloadCallback(VideoBridgeHandler.this);
                        }


                    } catch (Throwable e) {
                        LogUtils.eTag("EChat_Bridge", e);

                        ToastUtils.showShort(R.string.echat_play_video_fail);
                    }
                }

            }
        };


        // The record is written first, with type 3, keyed by identityKey and with its url set to
        // downloadUrl. The playback runnable r then runs on the UI thread after a successful write
        // and also after a failed one, so a database error does not block playback.
        ThreadUtils.executeByIo(new ThreadUtils.Task<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                // An existing record is updated in place, which keeps fields not set here, such as
                // a stored file path.
                FileData fileData = EChatCore.getInstance().getMediaRepository().load(identityKey);
                if (fileData == null) {
                    fileData = new FileData();
                }

                fileData.setIdentityKey(identityKey);
                fileData.setType(3);
                fileData.setUrl(downloadUrl);

                EChatCore.getInstance()
                        .getMediaRepository()
                        .insertFile(fileData);

                return null;
            }

            @Override
            public void onSuccess(Object result) {
                ThreadUtils.runOnUiThread(r);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {
                ThreadUtils.runOnUiThread(r);

                LogUtils.eTag("EChat_Bridge", t);
            }
        });
    }

    /**
     * Static forwarder to downloadAndSaveVideo on the given handler.
     */
    public static void delegateSaveVideo(
            VideoBridgeHandler handler,
            String key,
            String name,
            String url
    ) {
        handler.downloadAndSaveVideo(key, name, url);
    }

    /**
     * The Boolean result drives the toast in onSuccess: true shows save success and false shows
     * save failure. An exception shows the failure toast through onFail.
     */
    public final void downloadAndSaveVideo(final String key, final String name, final String url) {
        ThreadUtils.executeByIo(new ThreadUtils.Task<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {

                // A name whose canonical path leaves the video directory, such as "../x.mp4", ends
                // the task with false. A null name skips the check.
                if (name != null && !isInsideDir(new File(EChatCoreUtils.getVideoDstFilePath()), name)) {
                    LogUtils.eTag("EChat_Bridge", "[Video] invalid filename ->" + name);
                    return false;
                }

                FileData fileData = EChatCore.getInstance()
                        .getMediaRepository()
                        .load(key);

                // A stored record whose file still exists on disk is copied straight through
                // saveFile2Movies without downloading.
                if (fileData != null) {
                    String filePath = fileData.getFilePath();
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file.exists() && !file.isDirectory()) {
                            LogUtils.iTag("EChat_Bridge", "[Video] copy to public dir, filename ->" + name);
                            return EChatCoreUtils.saveFile2Movies(getActivity(), filePath, null, name);
                        }
                    }
                }

                // A missing record is created and saved before downloading. An existing record
                // with an empty or stale path is reused and updated below.
                if (fileData == null) {
                    fileData = new FileData();
                    fileData.setUrl(url);
                    fileData.setType(3);
                    fileData.setIdentityKey(key);

                    EChatCore.getInstance()
                            .getMediaRepository()
                            .insertFile(fileData);

                    LogUtils.iTag("EChat_Bridge", "[Video] save url and key to db, key -> " + key);
                }

                File file;

                // get() returns the downloaded File, so the download finishes inside this
                // background task before its path is stored.
                file = DownloadImpl.getInstance(getActivity())
                        .url(url)
                        .target(new File(EChatCoreUtils.getVideoDstFilePath()), name)
                        .setEnableIndicator(false)
                        .get();

                LogUtils.iTag("EChat_Bridge", "[Video] Download to App internal dir");

                // Storing the path lets the next save of this key take the copy-only branch above.
                fileData.setFilePath(file.getAbsolutePath());

                EChatCore.getInstance()
                        .getMediaRepository()
                        .insertFile(fileData);

                return EChatCoreUtils.saveFile2Movies(getActivity(), file.getAbsolutePath(), null, name);
            }

            @Override
            public void onSuccess(Boolean result) {
                LogUtils.iTag("EChat_Bridge", "[Video] Download and save resulet ->" + result);

                if (result) {
                    ToastUtils.showShort(com.landaria.echatsdk.R.string.echat_save_success);
                } else {
                    ToastUtils.showShort(R.string.echat_save_fail);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.eTag("EChat_Bridge", "[Video] Download and save error !", t);
                ToastUtils.showShort(R.string.echat_save_fail);
            }
        });
    }

    /**
     * Resolves the name under dir, then compares canonical paths against dir plus a separator.
     * With dir "/v", "a/../b.mp4" passes and "../b.mp4" fails.
     */
    private static boolean isInsideDir(File dir, String name) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return new File(dir, name).getCanonicalPath().startsWith(base);
    }

    @Override
    public void onPreDownload(String identityKey, String filename, String videoUrl) {
        if (getActivity() instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) getActivity();

            ListFragmentDialog listFragmentDialog = new ListFragmentDialog(
                    new VideoSaveOptionListener(this, identityKey, filename, videoUrl)
            );

            listFragmentDialog.show(activity.getSupportFragmentManager(), "");
        }
    }


}
