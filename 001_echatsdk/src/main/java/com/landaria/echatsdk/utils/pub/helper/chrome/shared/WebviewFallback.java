package com.landaria.echatsdk.utils.pub.helper.chrome.shared;

import android.app.Activity;
import android.net.Uri;

import com.landaria.echatsdk.ui.browser.normal.BrowserActivity;

/**
 * Opens the link in the SDK's own browser when no browser on the device offers Custom Tabs.
 */
public class WebviewFallback {

    public void openUri(Activity activity, Uri uri) {
        BrowserActivity.start(activity, uri.toString(), 0, 0L);
    }
}
