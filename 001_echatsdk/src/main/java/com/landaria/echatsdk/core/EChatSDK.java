package com.landaria.echatsdk.core;

import android.app.Activity;
import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.core.model.ImageMessage;
import com.landaria.echatsdk.sdk.pro.DebugFlags;
import com.landaria.echatsdk.sdk.pro.EChatConfig;
import com.landaria.echatsdk.utils.pub.EChatCustoms;

/**
 * The app's way in. Set the host with EChatCustoms.setHostUrl first if needed, then call init
 * once from Application.onCreate (it runs in every process of the app), then open the chat
 * through EChatCore.getInstance().
 */
public class EChatSDK {

    public static volatile EChatSDK instance;

    /**
     * Marks changed debug flags, so EChatCMUtils reads them again. Starts true, so the first read
     * fills its cache.
     */
    public static volatile boolean update = true;

    public static PlayerLoader playerLoader;
    public static OpenUrlLoader openUrlLoader;
    public static BrowserLoader browserLoader;

    public final ICoreFactoryBinder coreBinder;

    public EChatSDK(ICoreFactoryBinder coreBinder) {
        this.coreBinder = coreBinder;
    }

    public static EChatSDK getInstance() {
        if (instance == null) {
            synchronized (EChatSDK.class) {
                if (instance == null) {
                    instance = new EChatSDK(new StaticCoreBinder(Utils.getApp()));
                }
            }
        }
        return instance;
    }

    /**
     * Stores the keys (the core checks them with the server in the chat process), keeps them as
     * the init config that activities and services carry, and starts the core service whenever
     * the app comes to the foreground.
     */
    public static void init(Application application, String appId, String appSecret, String serverToken,
                            String serverAppId, String serverEncodingKey, Long platformCompanyId) {
        Utils.init(application);
        OnePaces.setConfig(new OnePaces.Config(appId, appSecret, serverToken, serverAppId, serverEncodingKey,
                platformCompanyId, EChatCustoms.getHostUrl()));
        EChatCore core = EChatCore.getInstance();
        core.initSDKParams(appId, appSecret, serverToken, serverAppId, serverEncodingKey, platformCompanyId);
        core.bootService();
    }

    public ICore getCore() {
        return coreBinder.getCoreFactory();
    }

    public static boolean isDebug() {
        return DebugFlags.isDebugEnabled();
    }

    public static void setUpdate(boolean update) {
        EChatSDK.update = update;
    }

    public static boolean isUpdate() {
        return update;
    }

    public static String version() {
        return EChatConfig.VERSION_NAME;
    }

    public static PlayerLoader getPlayerLoader() {
        return playerLoader;
    }

    public static void setPlayerLoader(PlayerLoader loader) {
        playerLoader = loader;
    }

    public static OpenUrlLoader getOpenUrlLoader() {
        return openUrlLoader;
    }

    public static void setOpenUrlLoader(OpenUrlLoader loader) {
        openUrlLoader = loader;
    }

    public static BrowserLoader getBrowserLoader() {
        return browserLoader;
    }

    public static void setBrowserLoader(BrowserLoader loader) {
        browserLoader = loader;
    }

    /**
     * Plays a video instead of the SDK's own player.
     */
    public interface PlayerLoader {
        void playerVideo(Activity activity, String title, String url, String localPath, String fileName, String downloadUrl);
    }

    /**
     * Opens a link from the chat page; true means the app handled it.
     */
    public interface OpenUrlLoader {
        boolean openUrl(Activity activity, String url);
    }

    /**
     * Shows images instead of the SDK's own image browser.
     */
    public interface BrowserLoader {
        void preview(Activity activity, ImageMessage message);
    }
}
