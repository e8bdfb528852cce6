/*
 * JS bridge for openUrl that parses url, openType, registerBridge and isCanOtherHandle from the
 * request and opens the link. tel: and mailto: links go to system intents. Other links may first
 * be offered to the host app's OpenUrlLoader. If the loader does not take a link, openType decides
 * where it opens: a full-screen browser, the default in-app or external view, or a half-screen
 * dialog. handle returns null in every path.
 */
package com.landaria.echatsdk.sdk.pro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.core.EChatSDK;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.ui.browser.half.WebViewBottomDialogActivity;
import com.landaria.echatsdk.ui.browser.normal.BrowserActivity;
import com.landaria.echatsdk.utils.pub.EChatCustoms;

import org.json.JSONObject;

/**
 * 打开Url JSBridge
 */
public class OpenUrlBridge extends BaseBridge {

    /**
     * 函数名称
     */
    public static final String FUNCTION_OPEN_URL = "openUrl";

    public OpenUrlBridge(Activity activity, AgentWeb agent) {
        super(activity, agent);
    }

    @Override
    public String handle(String json) {
        if (DebugFlags.isDebugEnabled()) {
            LogUtils.iTag("EChat_Bridge", "[DEBUG] OpenUrl: " + json);
        }
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject jsonObject = JsonUtils.fromJson(json);
        String url = jsonObject.optString("url");
        String openType = jsonObject.optString("openType");
        int registerBridge = jsonObject.optInt("registerBridge", 0);
        // Both flags default to 0 when absent; registerBridge is passed on to whichever screen
        // opens the link.
        int isCanOtherHandle = jsonObject.optInt("isCanOtherHandle", 0);

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (url.startsWith("tel:")) {
            // 打电话
            dialPhone(url.replaceAll("tel:", ""));
            return null;
        } else if (url.startsWith("mailto:")) {
            // 发邮件
            sendMail(url);
            return null;
        }

        boolean selfHandle = true;

        // The loader is consulted only when the page sets isCanOtherHandle to 1; a true return
        // means the loader handled the link. If it throws, selfHandle stays true and the SDK opens
        // the link itself.
        if (isCanOtherHandle == 1 && EChatSDK.getOpenUrlLoader() != null) {
            try {
                selfHandle = !EChatSDK.getOpenUrlLoader().openUrl(getActivity(), url);
            } catch (Exception e) {
                LogUtils.eTag("EChat_Bridge", e);
            }
        }

        if (selfHandle) {
            // Stays 0 when the activity is not a ConversationInfo.
            long companyId = 0;
            if (getActivity() instanceof ConversationInfo) {
                companyId = ((ConversationInfo) getActivity()).getCompanyId();
            }

            // An openType other than coverChat, default or half, including an empty one, opens
            // nothing. The two default calls differ only in their last flag, which is taken from
            // EChatCustoms.isUseInternalActivityWebView.
            if ("coverChat".equals(openType)) {
                BrowserActivity.start(getActivity(), url, registerBridge, companyId);
            } else if ("default".equals(openType)) {
                // 默认，内置
                if (EChatCustoms.isUseInternalActivityWebView()) {
                    // 使用内置 Activity
                    EChatUtils.openUrl(getActivity(), url
                            , ContextCompat.getColor(getActivity(), R.color.echatColorPrimary)
                            , ContextCompat.getColor(getActivity(), R.color.echatColorPrimaryDark)
                            , registerBridge
                            , companyId
                            , true);
                } else {
                    // 不使用内置 Activity
                    EChatUtils.openUrl(getActivity()
                            , url
                            , ContextCompat.getColor(getActivity(), R.color.echatColorPrimary)
                            , ContextCompat.getColor(getActivity(), R.color.echatColorPrimaryDark)
                            , registerBridge
                            , companyId
                            , false);
                }
            } else if ("half".equals(openType)) {
                // 半屏
                WebViewBottomDialogActivity.start(getActivity(), url, registerBridge, companyId);
            }
        }

        return null;
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }

    /**
     * Starts an ACTION_VIEW intent on the rebuilt tel: URI; any failure to start the activity is
     * caught and logged.
     */
    public final void dialPhone(String phoneNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNumber));
            getActivity().startActivity(intent);
        } catch (Exception e) {
            // 可能无法打开拨号界面
            LogUtils.eTag("EChat_Bridge", e);
        }
    }

    public final void sendMail(String mail) {
        try {
            Intent data = new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse(mail));
            getActivity().startActivity(data);
        } catch (Exception e) {
            // 可能无法打开邮箱界面
            LogUtils.eTag("EChat_Bridge", e);
        }
    }
}
