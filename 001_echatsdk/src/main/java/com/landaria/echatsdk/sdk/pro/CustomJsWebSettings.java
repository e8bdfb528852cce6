/*
 * Applies the SDK's base WebView settings, then lets a customer override registered in
 * EChatCustoms adjust them.
 */
package com.landaria.echatsdk.sdk.pro;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.landaria.echatsdk.agentweb.IAgentWebSettings;
import com.landaria.echatsdk.utils.pub.EChatCustoms;

/**
 * 用于给 Android 设置客户自定义的 WebSettings
 */
public class CustomJsWebSettings extends BaseJsWebSettings {

    public CustomJsWebSettings(FragmentActivity context) {
        super(context);
    }

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        super.toSetting(webView);

        // The override runs after super.toSetting, so its values win; when none is registered the
        // base settings stand.
        if (EChatCustoms.getOverrideSetting() != null) {
            EChatCustoms.getOverrideSetting().override(webView.getSettings());
        }
        return this;
    }
}
