/*
 * Builds the AgentWeb inside the activity's container view and serves as the view half of the
 * browser's MVP pair. The chrome client pushes each page title into the BrowserActivity title bar
 * and logs console output. BrowserActivity calls it for url loading, keys and menus, and
 * BrowserPresenter reaches the same AgentWeb through getAgentWeb to install its bridge and call
 * into the page.
 */
package com.landaria.echatsdk.ui.browser.normal;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import cn.jzvd.Jzvd;
import com.landaria.echatsdk.R;
import com.landaria.echatsdk.agentweb.AgentWeb;
import com.landaria.echatsdk.agentweb.AgentWebConfig;
import com.landaria.echatsdk.agentweb.DefaultWebClient;
import com.landaria.echatsdk.agentweb.IAgentWebSettings;
import com.landaria.echatsdk.agentweb.WebChromeClient;
import com.landaria.echatsdk.core.base.mvp.BaseView;
import com.blankj.utilcode.util.LogUtils;
import com.landaria.echatsdk.sdk.pro.CustomJsWebSettings;
import com.landaria.echatsdk.sdk.pro.DebugFlags;

import org.json.JSONObject;

/**
 * 针对未聊进行的JsBridge操作
 */
public class BrowserView extends BaseView<BrowserView> implements BrowserCallbacks.WebViewCallback {
    /**
     * Must exist in the activity layout before construction, because the AgentWeb is attached to
     * it.
     */
    public final LinearLayout container;
    public AgentWeb agentWeb;

    public BrowserView(FragmentActivity pActivity) {
        super(pActivity);

        container = pActivity.findViewById(R.id.container);

        // -1 for both LayoutParams sizes is MATCH_PARENT, so the web view fills the container. The
        // builder also sets strict security checks, asks before opening other apps, and intercepts
        // unknown urls.
        agentWeb = AgentWeb.with(getActivity())
                .setAgentWebParent(container, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setAgentWebWebSettings(createWebSettings())
                .setWebChromeClient(chromeClient)
                .setMainFrameErrorView(R.layout.echat_agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .get();

        if (DebugFlags.isLogEnabled()) {
            AgentWebConfig.debug();
        }
    }

    /**
     * Casts the host to BrowserActivity, so titles work only when this view lives there.
     */
    @Override
    public void setTitle(CharSequence pTitle) {
        ((BrowserActivity) getActivity()).getTitleView().updateTitle(pTitle);
    }

    @Override
    public void loadUrl(String pUrl) {
        // Urls are ignored while no AgentWeb exists.
        if (agentWeb != null) {
            agentWeb.getUrlLoader().loadUrl(pUrl);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // NoClassDefFoundError is caught so pausing works without the Jzvd video classes.
            Jzvd.releaseAllVideos();
        } catch (NoClassDefFoundError pError) {

        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // For back, a Jzvd player gets the first chance. If Jzvd is missing or throws, the key
        // goes straight to the AgentWeb, and every other key goes there too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (Jzvd.backPress()) {
                    return true;
                }
            } catch (Exception | NoClassDefFoundError e) {
                return agentWeb.handleKeyEvent(keyCode, event);
            }
        }

        return agentWeb.handleKeyEvent(keyCode, event);
    }

    @Override
    public boolean onCreateMenu(Menu pMenu) {
        // Always inflates the close menu and reports it handled.
        getActivity().getMenuInflater().inflate(R.menu.echat_menu_close, pMenu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem pMenuItem) {
        // action_close finishes the activity. Home returns AgentWeb.back, so it is consumed only
        // when the web view could go back. Other items return false.
        int itemId = pMenuItem.getItemId();
        if (itemId == R.id.action_close) {
            getActivity().finish();
            return true;
        } else if (itemId == android.R.id.home) {
            return agentWeb.back();
        }
        return false;
    }

    @Override
    public AgentWeb getAgentWeb() {
        return agentWeb;
    }

    /**
     * 调用web端EChartJs提供的方法
     * <p>
     * EChartJs方法统一由name, obj两个参数
     * - name 标识
     * - obj 附带的参数
     */
    @Override
    public void callEChatJs(String pJsMethodName, Object pJsParams) {
        // Same envelope as the presenter: {"functionName":name} plus "value" when params are
        // non-null. Failures are logged under EChat_MVP.
        try {
            JSONObject v = new JSONObject();
            v.put("functionName", pJsMethodName);
            if (pJsParams != null) {
                v.put("value", pJsParams);
            }
            AgentWeb web = agentWeb;
            if (web != null) {
                web.getJsAccessEntrace().quickCallJs("callEchatJs", v.toString());
            }
        } catch (Exception e) {
            LogUtils.eTag("EChat_MVP", e);
        }
    }

    public final IAgentWebSettings<?> createWebSettings() {
        // CustomJsWebSettings is built against the hosting activity.
        CustomJsWebSettings settings = new CustomJsWebSettings(getActivity());
        return settings;
    }

    public final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Each title the page reports replaces the title bar text through setTitle.
            setTitle(title);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Console output is logged under EChat_Web with its line number and source, then
            // passed on to the default handling.
            LogUtils.iTag("EChat_Web", consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());
            return super.onConsoleMessage(consoleMessage);
        }
    };

}
