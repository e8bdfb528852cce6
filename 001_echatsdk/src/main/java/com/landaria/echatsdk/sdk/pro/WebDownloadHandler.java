package com.landaria.echatsdk.sdk.pro;

import android.Manifest;
import android.app.Activity;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.landaria.echatsdk.agentweb.PermissionInterceptor;
import com.landaria.echatsdk.download.ResourceRequest;

/**
 * Download listener of a page: a file the page links to is downloaded through the request that
 * the subclass builds, unless the permission interceptor stops it.
 */
public abstract class WebDownloadHandler implements DownloadListener {

    public static final String[] STORAGE = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public final WebView webView;
    public final PermissionInterceptor permissionInterceptor;

    /**
     * @param activity the page's host; the subclass builds its requests from it
     */
    public WebDownloadHandler(Activity activity, WebView webView, PermissionInterceptor permissionInterceptor) {
        this.webView = webView;
        this.permissionInterceptor = permissionInterceptor;
    }

    public abstract ResourceRequest createResourceRequest(String url);

    public abstract void startDownload(ResourceRequest resourceRequest);

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (permissionInterceptor != null && permissionInterceptor.intercept(webView.getUrl(), STORAGE, "download")) {
            return;
        }
        startDownload(createResourceRequest(url));
    }
}
