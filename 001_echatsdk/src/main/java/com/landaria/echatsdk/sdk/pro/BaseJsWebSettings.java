/*
 * Configures the WebView for the chat page and routes its file downloads through the SDK's
 * download library. The hosting FragmentActivity must implement ConversationInfo. It is held
 * weakly, and getFlags reads its feature bits, which hasFeature tests, for instance to open
 * file-URL access in toSetting. bindAgentWebSupport must run before setDownloader, because the
 * download handler is built from the bound AgentWeb's permission interceptor. Without a usable
 * activity the flags fall back to 0, so every feature test is false.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.landaria.echatsdk.agentweb.AbsAgentWebSettings;
import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.agentweb.AgentWebConfig;
import com.landaria.echatsdk.agentweb.IAgentWebSettings;
import com.landaria.echatsdk.agentweb.WebListenerManager;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.download.DownloadImpl;
import com.landaria.echatsdk.download.DownloadListenerAdapter;
import com.landaria.echatsdk.download.DownloadingListener;
import com.landaria.echatsdk.download.Extra;
import com.landaria.echatsdk.download.ResourceRequest;

import java.lang.ref.WeakReference;

/**
 * 负责 WebSettings 配置
 */
public abstract class BaseJsWebSettings extends AbsAgentWebSettings implements ConversationInfo {
    /**
     * Weak, so these settings do not keep the activity alive. It stays null when the constructor
     * rejects the activity.
     */
    public WeakReference<FragmentActivity> activityRef = null;
    public static final String TAG = "EChatWeb";
    public AgentWeb agentWeb;

    public BaseJsWebSettings(FragmentActivity activity) {
        super();

        // An activity that is not a ConversationInfo throws only in debug builds. Otherwise the
        // error is logged and activityRef stays null, so getActivity returns null and getFlags
        // yields 0.
        if (activity instanceof ConversationInfo) {
            this.activityRef = new WeakReference<>(activity);
        } else {
            final UnsupportedOperationException exception = new UnsupportedOperationException("must implements JavaScriptModeCallback");
            if (AgentWebConfig.isDebug()) {
                throw exception;
            } else {
                LogUtils.eTag(TAG, exception);
            }
        }
    }

    public static Activity getActivityOf(BaseJsWebSettings settings) {
        return settings.getActivity();
    }

    public void bindAgentWebSupport(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    //修改下载监听
    @Override
    public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
        // Wraps the WebView's downloads in a WebDownloadHandler bound to the current activity.
        // agentWeb must already be set through bindAgentWebSupport, or dereferencing it here
        // throws a NullPointerException.
        return super.setDownloader(webView, new WebDownloadHandler(getActivity(), webView, agentWeb.getPermissionInterceptor()) {
            @Override
            public ResourceRequest createResourceRequest(String url) {
                // The download itself uses the application context, but getActivityOf must still
                // return a live activity when a request is created, or the call fails on null.
                return DownloadImpl.getInstance(getActivityOf(BaseJsWebSettings.this).getApplicationContext())
                        .url(url)
                        .quickProgress()
                        .addHeader("", "")
                        .setEnableIndicator(true)
                        .autoOpenIgnoreMD5()
                        .setRetry(5)
                        .setBlockMaxTime(100000L);
            }

            @Override
            public void startDownload(ResourceRequest resourceRequest) {
                // Each listener override only delegates to the adapter, so start, progress and
                // result get the adapter's default handling.
                resourceRequest.enqueue(new DownloadListenerAdapter() {
                    @Override
                    public void onStart(String tag, String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
                        super.onStart(tag, url, userAgent, contentDisposition, mimetype, contentLength, extra);
                    }

                    @Override
                    @DownloadingListener.MainThread
                    public void onProgress(String tag, String url, long downloaded, long length, long usedTime) {
                        super.onProgress(tag, url, downloaded, length, usedTime);
                    }

                    @Override
                    public boolean onResult(Throwable throwable, String tag, Uri path, String url, Extra extra) {
                        return super.onResult(throwable, tag, path, url, extra);
                    }
                });
            }
        });
    }

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        super.toSetting(webView);
        WebSettings webSettings = webView.getSettings();
        // Example: flags 12 include bit 8, so on API 16 and above both file-URL access settings
        // are turned on. With flags 4, both keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && hasFeature(8)) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        return this;
    }

    @Override
    public long getCompanyId() {
        return 0L;
    }

    @Override
    public int getFlags() {
        if (getActivity() != null) {
            // The cast holds because the constructor stores only activities that implement
            // ConversationInfo.
            return ((ConversationInfo) getActivity()).getFlags();
        }
        return 0;
    }

    @Override
    public int getMode() {
        return 0;
    }


    /**
     * True when any bit of flag is set in getFlags(). For example, flag 8 with flags 9 gives 8 & 9
     * = 8, so the result is true.
     */
    public final boolean hasFeature(int flag) {
        return (flag & getFlags()) != 0;
    }


    /**
     * Returns null when the constructor rejected the activity or the activity has been garbage
     * collected.
     */
    public final Activity getActivity() {
        if (null == activityRef) {
            return null;
        }
        return activityRef.get();
    }

}
