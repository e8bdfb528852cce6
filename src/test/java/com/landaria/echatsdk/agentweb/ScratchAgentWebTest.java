package com.landaria.echatsdk.agentweb;

import static org.junit.Assert.*;

import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScratchAgentWebTest {
    public static class Obj { @JavascriptInterface public String a() { return "x"; } }

    @Test
    public void scratch() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        AgentWeb web = AgentWeb.with(activity).setAgentWebParent(parent, new FrameLayout.LayoutParams(-1, -1))
                .useDefaultIndicator().setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK).interceptUnkownUrl()
                .createAgentWeb().ready().get();
        web.getJsInterfaceHolder().addJavaObject("A", new Obj());
        web.getJsInterfaceHolder().addJavaObject("B", new Object());
        ShadowWebView sw = Shadows.shadowOf(web.webView);
        assertNotNull(sw.getJavascriptInterface("A"));
        assertNull(sw.getJavascriptInterface("B"));
        web.getJsAccessEntrace().quickCallJs("callEchatJs", "{\"a\":\"b'c\"}");
        System.out.println("JS: " + sw.getLastEvaluatedJavascript());
        web.getUrlLoader().loadUrl("file:///android_asset/x.html");
        assertEquals("file:///android_asset/x.html", sw.getLastLoadedUrl());
        System.out.println("settings js: " + web.webView.getSettings().getJavaScriptEnabled());
        assertFalse(web.back());
        web.getWebLifeCycle().onDestroy();
    }
}
