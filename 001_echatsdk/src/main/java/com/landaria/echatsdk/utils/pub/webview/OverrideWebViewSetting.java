package com.landaria.echatsdk.utils.pub.webview;

import android.webkit.WebSettings;

/**
 * Given by the app (EChatCustoms.setOverrideWebViewSetting) to change the settings of the SDK's
 * browser pages after the SDK has set them.
 */
public interface OverrideWebViewSetting {

    void override(WebSettings webSettings);
}
