package com.landaria.echatsdk.utils.pub.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

import com.landaria.echatsdk.utils.pub.helper.chrome.shared.KeepAliveService;
import com.landaria.echatsdk.utils.pub.helper.chrome.shared.WebviewFallback;

/**
 * Opens links in a Custom Tab of a browser that offers them.
 */
public class CustomTabActivityHelper {

    /**
     * @param fallback opens the link when no browser on the device offers Custom Tabs
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, WebviewFallback fallback) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            customTabsIntent.intent.setPackage(packageName);
            // The browser binds KeepAliveService, which keeps the app's process alive while the tab is shown.
            customTabsIntent.intent.putExtra("android.support.customtabs.extra.KEEP_ALIVE",
                    new Intent().setClassName(activity.getPackageName(), KeepAliveService.class.getName()));
            customTabsIntent.launchUrl(activity, uri);
        }
    }
}
