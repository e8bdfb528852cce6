/*
 * Holds process-wide static switches and settings that the SDK reads to change its behaviour:
 * image loader, WebView overrides, camera, player, permission dialog, notification reporting,
 * automatic service start and the host URL. Each setter writes a static field that the matching
 * getter returns, so values set before the SDK reads them take effect. The host URL is the only
 * setting that is validated, and it is trimmed to its scheme and domain when stored. When no host
 * URL has been set, it is filled lazily from the loaded config, with a built-in default as a last
 * resort.
 */
package com.landaria.echatsdk.utils.pub;

import android.os.Looper;
import android.util.Log;

import com.landaria.echatsdk.core.OnePaces;
import com.landaria.echatsdk.core.utils.ProcessManager;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.landaria.echatsdk.utils.pub.imageloader.EChatImageLoader;
import com.landaria.echatsdk.utils.pub.imageloader.EChatImageUtils;
import com.landaria.echatsdk.utils.pub.webview.OverrideWebViewSetting;

import java.util.List;

/**
 * 此类用于对sdk进行相关的自定义功能开发
 */
public class EChatCustoms {
    //host地址，只保留scheme和domain部分
    private static String hostUrl = "";
    //是否永远不自动启动服务
    private static boolean neverAutoBootService = false;
    //是否启用权限描述弹窗,默认开启
    private static boolean enablePermissionDescription = true;
    //是否启用上报通知
    private static boolean enablePostNotification = false;
    //是否使用低版本的相机实现方案
    private static boolean lowVersionEChatCamera = false;
    //是否使用EChat内置的WebView页进行打开展示
    private static boolean useInternalActivityWebView = false;
    //自定义的webView覆写配置
    private static OverrideWebViewSetting overrideSetting;
    //是否使用ijk播放器
    private static boolean useIJKPlayer = false;

    /**
     * 设置自定义的ImageLoader,需要实现{@link EChatImageLoader}接口
     * @param imageLoader 图片加载器
     */
    public static void setImageLoader(EChatImageLoader imageLoader) {
        // The loader is not kept in this class; it is handed straight to EChatImageUtils, so that
        // class is where it is read.
        EChatImageUtils.setImageLoader(imageLoader);

    }

    /**
     * 可以覆写sdk中webView的默认配置
     * @param overrideWebViewSetting 覆写配置信息
     */
    public static void setOverrideWebViewSetting(OverrideWebViewSetting overrideWebViewSetting) {
        // No null check, so passing null clears an earlier override and getOverrideSetting then
        // returns null.
        overrideSetting = overrideWebViewSetting;
    }

    /**
     * 设置使用低版本的相机实现方案
     * @param lowVersionEChatCamera true: 使用低版本的相机实现方案
     */
    public static void setLowVersionEChatCamera(boolean lowVersionEChatCamera) {
        EChatCustoms.lowVersionEChatCamera = lowVersionEChatCamera;

    }

    /**
     * 获取使用低版本的相机实现方式设置
     * @return true: 使用低版本的相机实现方案
     */
    public static boolean isLowVersionEChatCamera() {
        return lowVersionEChatCamera;
    }


    /**
     * 获取自定义的覆写webView配置
     */
    public static OverrideWebViewSetting getOverrideSetting() {
        return overrideSetting;
    }


    /**
     * 是否需要开启权限描述弹窗
     * @return true:开启，默认
     */
    public static boolean isEnablePermissionDescription() {
        return enablePermissionDescription;
    }

    /**
     * 是否开启相关权限描述弹窗
     * @param enablePermissionDescription true:开启，默认
     */
    public static void setEnablePermissionDescription(boolean enablePermissionDescription) {
        EChatCustoms.enablePermissionDescription = enablePermissionDescription;
    }

    /**
     * 是否使用EChat内置的WebView页进行打开展示
     * @return true:是
     */
    public static boolean isUseInternalActivityWebView() {
        return useInternalActivityWebView;
    }

    /**
     * 设置是否使用EChat内置的WebView页进行打开展示
     * @param useInternalActivityWebView true:是
     */
    public static void setUseInternalActivityWebView(boolean useInternalActivityWebView) {
        EChatCustoms.useInternalActivityWebView = useInternalActivityWebView;
    }

    /**
     * 是否永远不自动启动服务，默认false
     * @return true:永不自动启动服务
     */
    public static boolean isNeverAutoBootService() {
        return neverAutoBootService;
    }


    /**
     * 设置是否永远不自动启动服务，默认false
     * @param neverAutoBootService true:永不自动启动服务
     */
    public static void setNeverAutoBootService(boolean neverAutoBootService) {
        EChatCustoms.neverAutoBootService = neverAutoBootService;
    }

    /**
     * 是否需要启用上报通知，默认为false
     */
    public static boolean isEnablePostNotification() {
        return enablePostNotification;
    }

    /**
     * 是否启用上报通知。默认为: false
     * @param enablePostNotification true:启用
     */
    public static void setPostNotification(boolean enablePostNotification) {
        EChatCustoms.enablePostNotification = enablePostNotification;
    }

    /**
     * 是否使用ijk视频播放器进行视频渲染
     * true: 使用ijk播放器
     */
    public static boolean isIJKPlayer() {
        return useIJKPlayer;
    }

    /**
     * 设置是否使用ijk视频播放器进行视频渲染
     * @param useIJKPlayer true: 使用ijk播放器
     */
    public static void setUseIJKPlayer(boolean useIJKPlayer) {
        EChatCustoms.useIJKPlayer = useIJKPlayer;
    }


    /**
     * 设置在线或离线情况所需要加载的url
     *
     * hostUrl参数需要使用http或https开头，只保留scheme和domain部分
     *
     * @param hostUrl 地址
     */
    public static void setHostUrl(String hostUrl) {
        if (hostUrl == null || hostUrl.isEmpty()) {
            // Both checks run before any parsing, so a bad value throws and leaves the previously
            // stored host URL unchanged.
            throw new IllegalArgumentException("The hostUrl can not be null or empty");
        }

        if (!hostUrl.startsWith("http://") && !hostUrl.startsWith("https://")) {
            throw new IllegalArgumentException("The hostUrl must start with http:// or https://");
        }

        List<String> matches = RegexUtils.getMatches("^(?:([A-Za-z]+):)?(\\/{0,3})([0-9.\\-A-Za-z]+)", hostUrl);
        if (matches.isEmpty()) {
            throw new IllegalArgumentException("The hostUrl is not a valid url");
        }

        EChatCustoms.hostUrl = matches.get(0);
        // The log shows the raw argument, not the trimmed value stored on the line above.
        Log.i("EChat_SS", "1.  Process: " + ProcessManager.getInstance().getSimpleProcessName() + ", setHostUrl -> "+hostUrl);
    }

    /**
     * 获取在线或离线情况所需要加载的url
     */
    public static String getHostUrl() {
        if (StringUtils.isEmpty(hostUrl)) {
            // The config is loaded here only when off the main thread; on the main thread a
            // missing config is left unloaded and the default may be returned instead.
            if (OnePaces.getConfig() == null && Thread.currentThread() != Looper.getMainLooper().getThread()) {
                OnePaces.loadConfig();
            }

            // A host URL found in the config is cached in the static field, so later calls skip
            // this lookup.
            if (OnePaces.getConfig() != null && !StringUtils.isEmpty(OnePaces.getConfig().getHostUrl())) {
                hostUrl = OnePaces.getConfig().getHostUrl();
            }
        }

        // The default is returned but not stored, so each later call with an empty field tries the
        // config again.
        return StringUtils.isEmpty(hostUrl)? "https://e.landaria.com": hostUrl;
    }

}
